/*
 * Picks a one-to-one pairing between expected and actual entities from candidate pairs by solving
 * a small 0/1 integer program with ojalgo. Each candidate pair becomes a binary variable whose
 * cost is the weight of the differences it would leave. Two families of constraints keep every
 * entity in at most one chosen pair, and a count expression rewards each chosen pair. The model is
 * minimised, and the pairs whose variable ends positive form the returned map.
 */
package gw.expimp.common.comparer;

import gw.expimp.common.datamodel.entity.Entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Variable;

final class AmbiguitySolver {

  /**
   * Takes each expected entity with the actual entities it could pair with and the differences
   * that pairing would report. The toMap at the end meets no duplicate key because the constraints
   * allow each expected entity at most one chosen pair.
   */
  Map<Entity, Entity> resolveAmbiguity(Map<Entity, Map<Entity, Collection<EntityDifference>>> ambiguousMappings) {
    ExpressionsBasedModel model = new ExpressionsBasedModel();
    List<PossiblePair> possiblePairs = new LinkedList<>();
    for (Entity expected : ambiguousMappings.keySet()) {
      for (Map.Entry<Entity, Collection<EntityDifference>> mapping : ambiguousMappings.get(expected).entrySet()) {
        Variable variable = model.addVariable().binary().weight(weight(mapping.getValue()));
        possiblePairs.add(new PossiblePair(expected, mapping.getKey(), variable));
      }
    }
    addAtMostOneMappingPerOneEntityConditions(model, possiblePairs);
    // Rewards the number of chosen pairs, so the solver cannot return the empty mapping, which
    // would otherwise cost zero.
    addConditionForNrOfMappings(model, possiblePairs);
    model.minimise();
    return possiblePairs.stream()
        .filter(pair -> pair.variable.getValue().signum() > 0)
        .collect(Collectors.toMap(pair -> pair.expected, pair -> pair.actual));
  }

  /**
   * Cost of one pairing is the sum of its differences' weights, and an empty collection costs 0.0.
   */
  private double weight(Collection<EntityDifference> diffs) {
    return diffs.stream().map(this::weight).reduce(0.0, Double::sum);
  }

  /**
   * A whole entity reported missing or additional costs its field count plus its foreign key
   * count, but at least 1. So a missing entity with 3 fields and 2 foreign keys costs 5, and one
   * with none costs 1. A differing entity costs one per simple difference it carries.
   */
  private double weight(EntityDifference diff) {
    switch (diff.type()) {
      case Additional:
      case Missing:
        return Math.max(diff.entity().getFields().size() + diff.entity().getForeignKeys().size(), 1);
      case Differing:
        return diff.differences().size();
      default:
        throw new IllegalArgumentException("Not supported difference type");
    }
  }

  private void addAtMostOneMappingPerOneEntityConditions(ExpressionsBasedModel model,
      List<PossiblePair> possiblePairs) {
    addAtMostOneMappingPerEntityConditions(model, possiblePairs, pair -> pair.expected);
    addAtMostOneMappingPerEntityConditions(model, possiblePairs, pair -> pair.actual);
  }

  private void addAtMostOneMappingPerEntityConditions(ExpressionsBasedModel model,
      List<PossiblePair> possiblePairs,
      Function<PossiblePair, Entity> groupBy) {
    Map<Entity, List<PossiblePair>> pairsWithEntity = possiblePairs.stream()
        .collect(Collectors.groupingBy(groupBy));
    for (List<PossiblePair> pairsWithVariables : pairsWithEntity.values()) {
      addAtMostOnePositiveVariableCondition(model, pairsWithVariables.stream()
          .map(pair -> pair.variable)
          .collect(Collectors.toList()));
    }
  }

  /**
   * Bounding the sum of the given 0/1 variables to [0, 1] lets at most one of them be chosen.
   */
  private void addAtMostOnePositiveVariableCondition(ExpressionsBasedModel model, List<Variable> variables) {
    Expression exp = model.addExpression();
    for (Variable variable : variables) {
      exp.set(variable, 1);
    }
    exp.lower(0).upper(1);
  }

  private void addConditionForNrOfMappings(ExpressionsBasedModel model, List<PossiblePair> possiblePairs) {
    long nrOfExpectedEntities = possiblePairs.stream().map(pair -> pair.expected).distinct().count();
    long nrOfActualEntities = possiblePairs.stream().map(pair -> pair.actual).distinct().count();
    long nrOfMappings = Math.min(nrOfExpectedEntities, nrOfActualEntities);
    Expression exp = model.addExpression();
    for (PossiblePair pair : possiblePairs) {
      exp.set(pair.variable, 1);
    }
    // At most min(distinct expected, distinct actual) pairs can be chosen. Each pair earns more
    // than all pair weights together, so the solver picks as many pairs as the candidates allow,
    // the cheapest among them. Example: expected A and B that pair only with actual X, and
    // expected C that pairs with actual Y or Z, give 2 pairs, though each side holds 3 entities.
    double allWeights = possiblePairs.stream().map(pair -> pair.variable.getContributionWeight())
        .filter(Objects::nonNull).mapToDouble(BigDecimal::doubleValue).sum();
    // Variables with no contribution weight are left out of the total. Since weights are
    // non-negative, the reward of total + 1 per pair outweighs the cost of any one pair.
    exp.upper(nrOfMappings).weight(-(allWeights + 1));
  }

  /**
   * Ties one candidate (expected, actual) pairing to its binary variable in the model.
   */
  private static final class PossiblePair {

    private final Entity expected;
    private final Entity actual;
    private final Variable variable;

    private PossiblePair(Entity expected, Entity actual, Variable variable) {
      this.expected = expected;
      this.actual = actual;
      this.variable = variable;
    }
  }
}
