package gw.expimp.common.datamodel.entity;

import java.util.List;

/**
 * All entities of one export, children and parents alike.
 */
public final class EntityPayload {

  private final List<Entity> entities;

  public EntityPayload(List<Entity> entities) {
    // Entities are kept in the list's own order, including duplicates.
    this.entities = entities;
  }

  public List<Entity> getEntities() {
    return entities;
  }
}
