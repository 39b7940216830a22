/*
 * Supplies foreign-key hints for result set cells: the label of the referenced dictionary row
 * shown beside a key value. cacheRequiredData must run first; it walks each attribute's
 * association referrers, gathers the key tuples of the given rows, asks each dictionary entity for
 * their labels in one call per association, and stores a label per row in a ReferenceCache kept in
 * the hint context under "dictCache". getCellHints and getAttributeHintSize then read that cache
 * for their answers. The cache is nested by attribute binding, then associated entity, then row,
 * and rows the dictionary did not resolve hold a marker value instead of a label.
 */
package com.renritor.model.data.hints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDLabelValuePair;
import org.jkiss.dbeaver.model.data.DBDResultSetModel;
import org.jkiss.dbeaver.model.data.DBDValueRow;
import org.jkiss.dbeaver.model.data.hints.DBDCellHintProvider;
import org.jkiss.dbeaver.model.data.hints.DBDValueHint;
import org.jkiss.dbeaver.model.data.hints.DBDValueHintContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDictionary;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.dbeaver.model.virtual.DBVUtils;
import org.jkiss.utils.CommonUtils;

public class ForeignKeyCellHintProvider implements DBDCellHintProvider {

    private static final Log log = Log.getLog(ForeignKeyCellHintProvider.class);

    /**
     * Key tuple of one row's foreign-key column values, used both to queue dictionary lookups and
     * to match returned dictionary keys back to rows.
     */
    record RefKeyValue(Object[] values) {

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof RefKeyValue rkv) {
                int length = values.length;
                if (rkv.values.length != length) {
                    return false;
                }
                for (int i = 0; i < length; i++) {
                    // Elements match by string form, so Integer 5 and Long 5 (both "5") are equal;
                    // this lets row values and dictionary key values of different Java types meet.
                    if (!CommonUtils.toString(values[i]).equals(CommonUtils.toString(rkv.values[i]))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = 1;
            for (Object element : values) {
                // Same 31-based scheme as Arrays.hashCode but over each element's toString hash,
                // keeping it in step with the string-based equals.
                result = 31 * result + ((element == null) ? 0 : element.toString().hashCode());
            }
            return result;
        }

        @Override
        public String toString() {
            return Arrays.toString(values);
        }
    }

    /**
     * Labels for one attribute binding: associated entity, compared by identity, to a map from row
     * to label or the missing-key marker.
     */
    static class AttributeDictCache {
        // Each association can have a separate value cache
        Map<DBSEntity, Map<DBDValueRow, Object>> entityValues = new IdentityHashMap<>();

        public Map<DBDValueRow, Object> getValueCache(DBSEntity entity) {
            return entityValues.computeIfAbsent(entity, b -> new HashMap<>());
        }
    }

    /**
     * Top level of the cache stored in the hint context; bindings are compared by identity, so a
     * new binding object starts with no cache.
     */
    static class ReferenceCache {
        // Each result set attribute can have different values.
        // It is back reference to attribute binding in foreign keys cache
        Map<DBDAttributeBinding, AttributeDictCache> dictsCache = new IdentityHashMap<>();

        /**
         * Creates on first use; getCellHints reads dictsCache directly instead, so asking for
         * hints never adds entries.
         */
        public AttributeDictCache getDictCache(DBDAttributeBinding attr) {
            return dictsCache.computeIfAbsent(attr, b -> new AttributeDictCache());
        }
    }

    /**
     * Null values get no hints. Each association referrer yields the label cached for this row, or
     * with option bit 32 a hint with no label, and at most one hint per referenced entity. An
     * attribute without referrers returns null, while one whose lookups find nothing returns an
     * empty array.
     */
    @Override
    public DBDValueHint[] getCellHints(
        DBDResultSetModel model,
        DBDAttributeBinding attribute,
        DBDValueRow row,
        Object value,
        EnumSet<DBDValueHint.HintType> types,
        int options)
    {
        if (DBUtils.isNullValue(value)) {
            return null;
        }
        List<DBSEntityReferrer> referrers = attribute.getReferrers();
        if (!CommonUtils.isEmpty(referrers)) {
            List<ValueHintForeignKey> refHints = new ArrayList<>();
            for (DBSEntityReferrer referrer : referrers) {
                if (referrer instanceof DBSEntityAssociation ea) {
                    // Two foreign keys from this column to the same entity produce only the first
                    // hint.
                    if (isTableReferenceExists(ea, refHints)) {
                        continue;
                    }
                    DBSEntityConstraint refConstr = ea.getReferencedConstraint();
                    if (refConstr != null) {
                        ReferenceCache referenceCache = getReferenceCache(model.getHintContext());
                        // No dict cache means cacheRequiredData never saw this binding, so no hint
                        // is made even in the no-value mode.
                        AttributeDictCache dictCache = referenceCache.dictsCache.get(attribute);
                        if (dictCache != null) {
                            // Option bit 32 requests hints without resolved values
                            if (CommonUtils.isBitSet(options, 32)) {
                                refHints.add(new ValueHintForeignKey(attribute, ea));
                            } else {
                                Map<DBDValueRow, Object> valueStringMap = dictCache.entityValues.get(ea.getAssociatedEntity());
                                if (valueStringMap != null) {
                                    // For rows the dictionary did not resolve this is the
                                    // DICT_KEY_MISSING marker, which is not null, so a hint is
                                    // still added with it.
                                    Object hintText = valueStringMap.get(row);
                                    if (hintText != null) {
                                        refHints.add(new ValueHintForeignKey(hintText, attribute, row, ea));
                                    }
                                }
                            }
                        }

                    }
                }
            }
            return refHints.toArray(new DBDValueHint[0]);
        }
        return null;
    }


    /**
     * Reports 24 only for attributes with referrers that already have a dict cache; the cache
     * exists once cacheRequiredData saw any referrer there, even if none led to a dictionary, so
     * such columns still get 24.
     */
    @Override
    public int getAttributeHintSize(DBDValueHintContext context, DBDAttributeBinding attribute) {
        List<DBSEntityReferrer> referrers = attribute.getReferrers();
        if (!CommonUtils.isEmpty(referrers)) {
            ReferenceCache referenceCache = getReferenceCache(context);
            AttributeDictCache dictCache = referenceCache.dictsCache.get(attribute);
            if (dictCache != null) {
                return 24;
            }
        }
        return 0;
    }

    /**
     * Fills the context's cache for the given attributes and rows; it may query dictionaries and
     * so throws DBException.
     */
    @Override
    public void cacheRequiredData(
        DBRProgressMonitor monitor,
        DBDValueHintContext context,
        Collection<DBDAttributeBinding> attributes,
        Collection<? extends DBDValueRow> rows,
        boolean cleanupCache
    ) throws DBException {
        // Drops the whole ReferenceCache for the context, so every binding starts empty.
        if (cleanupCache) {
            cleanupReferenceCache(context);
        }
        // With no rows nothing is looked up, but a requested cleanup has already taken effect.
        if (rows.isEmpty()) {
            log.trace("Foreign key hint cache was not populated: result set has no rows");
            return;
        }

        log.trace("Populating foreign key hint cache for " + attributes.size() + " attribute(s) and " + rows.size() + " row(s), cleanup cache: " + cleanupCache);

        // Per referrer, in encounter order, the key tuples still needing labels; the set drops
        // repeated tuples so each key is asked for once, e.g. 1000 rows with 12 distinct customer
        // ids queue 12 keys.
        Map<DBSEntityReferrer, Set<RefKeyValue>> dictsToCache = new LinkedHashMap<>();
        ReferenceCache referenceCache = getReferenceCache(context);
        for (DBDAttributeBinding attr : attributes) {
            if (CommonUtils.isEmpty(attr.getReferrers())) {
                log.trace("Foreign key hints are not available for attribute '" + attr.getName() + "': no foreign key metadata was found");
                continue;
            }
            // Created before the referrer kinds are checked, which is what makes
            // getAttributeHintSize report a size for this attribute.
            AttributeDictCache dictCache = referenceCache.getDictCache(attr);
            for (DBSEntityReferrer er : attr.getReferrers()) {
                if (er instanceof DBSEntityAssociation ea) {
                    // Only logged; the association is still processed below.
                    if (ea.getReferencedConstraint() == null) {
                        log.trace("Foreign key hint will not be displayed for association '" + ea.getName() + "': referenced constraint is not available");
                    }
                    DBSEntity entity = ea.getAssociatedEntity();
                    // Only dictionary entities can return labels for keys, so any other entity is
                    // skipped.
                    if (!(entity instanceof DBSDictionary)) {
                        log.trace("Foreign key hint was skipped for association '" + ea.getName() + "': associated entity is not available as a dictionary (entity: " + entity + ")");
                        continue;
                    }
                    // Check that all ref values are in cache
                    Map<DBDValueRow, Object> valueCache = dictCache.getValueCache(entity);
                    // Keyed by referrer, so the columns of one composite foreign key share one key
                    // set and their identical tuples collapse.
                    Set<RefKeyValue> keyToCache = dictsToCache.computeIfAbsent(er, k -> new LinkedHashSet<>());
                    // Inverted into forceRefresh: without a cleanup every row is queued, and after
                    // a cleanup rows are checked against this value cache, which the cleanup left
                    // empty.
                    readDictCacheForRows(monitor, valueCache, attributes, er, rows, keyToCache, !cleanupCache);
                } else {
                    log.trace("Foreign key hint was skipped for attribute '" + attr.getName() + "': referrer '" + er.getName() + "' is not an association");

                }
            }
        }
        if (!dictsToCache.isEmpty()) {
            readCache(monitor, rows, attributes, referenceCache, dictsToCache);
        } else {
            log.trace("Foreign key hint cache was not populated: no applicable dictionaries were found");
        }
    }

    /**
     * Finds, in the referrer's attribute order, the first binding whose entity attribute is the
     * same object as each referenced column, then builds one tuple per row from those columns into
     * keyToCache. Only matched columns enter the tuple, so a partly present composite key gives a
     * shorter tuple.
     */
    private void readDictCacheForRows(
        DBRProgressMonitor monitor,
        Map<DBDValueRow, Object> valueCache,
        Collection<DBDAttributeBinding> attributes,
        DBSEntityReferrer entityReferrer,
        Collection<? extends DBDValueRow> rows,
        Set<RefKeyValue> keyToCache,
        boolean forceRefresh) throws DBException
    {
        // Locate attribute bindings of referrer
        List<DBDAttributeBinding> referrerAttrs = new ArrayList<>(2);
        Collection<? extends DBSEntityAttributeRef> attributeReferences = CommonUtils.safeCollection(entityReferrer.getAttributeReferences(monitor));
        for (DBSEntityAttributeRef attrRef : attributeReferences) {
            for (DBDAttributeBinding binding : attributes) {
                if (attrRef.getAttribute() != null && binding.getEntityAttribute() == attrRef.getAttribute()) {
                    referrerAttrs.add(binding);
                    break;
                }
            }
        }
        if (referrerAttrs.isEmpty()) {
            log.trace("Foreign key hint was skipped for referrer '" + entityReferrer.getName() + "': none of its attributes are present in the result set bindings");
            return;
        }
        for (DBDValueRow row : rows) {
            RefKeyValue keyValues = new RefKeyValue(new Object[referrerAttrs.size()]);
            for (int i = 0; i < referrerAttrs.size(); i++) {
                DBDAttributeBinding attr = referrerAttrs.get(i);
                // Values are read by the binding's ordinal position in the row's value array.
                keyValues.values[i] = row.getValues()[attr.getOrdinalPosition()];
            }
            // The check is by row, not by key tuple, and happens after the tuple is built.
            if (!forceRefresh) {
                // If cache already contains value then don't cache it again
                if (valueCache.containsKey(row)) {
                    continue;
                }
            }
            keyToCache.add(keyValues);
        }
        log.trace("Foreign key referrer '" + entityReferrer.getName() + "': matched "
            + referrerAttrs.size() + " of " + attributeReferences.size()
            + " attribute binding(s), " + keyToCache.size() + " key(s) require lookup");
    }

    /**
     * For each queued dictionary association it resolves the referenced key columns, skips
     * dictionaries without descriptive columns, fetches labels for all queued keys in one
     * getDictionaryValues call, then stores each label for every row whose key tuple equals the
     * returned key, in the value cache of each key column's binding.
     */
    private void readCache(
        DBRProgressMonitor monitor,
        Collection<? extends DBDValueRow> rows,
        Collection<DBDAttributeBinding> attributes,
        ReferenceCache referenceCache,
        Map<DBSEntityReferrer, Set<RefKeyValue>> dictsToCache
    ) throws DBException {
        // Read keys
        for (Map.Entry<DBSEntityReferrer, Set<RefKeyValue>> entry : dictsToCache.entrySet()) {
            DBSEntityReferrer referrer = entry.getKey();
            if (referrer instanceof DBSEntityAssociation assoc) {
                if (assoc.getAssociatedEntity() instanceof DBSDictionary dictionary) {
                    // Key tuples in set insertion order, each holding the raw row values.
                    List<Object[]> keyValues = entry.getValue().stream().map(kv -> kv.values).toList();
                    List<DBSEntityAttribute> refKeyColumns = new ArrayList<>();
                    List<? extends DBSEntityAttributeRef> attrRefs = CommonUtils.safeList(referrer.getAttributeReferences(monitor));
                    for (DBSEntityAttributeRef ar : attrRefs) {
                        if (ar.getAttribute() == null) {
                            log.debug("Foreign key hint was skipped for association '" + assoc.getName() + "': referrer attribute is null");
                            continue;
                        }
                        // Maps each referrer column to the matching column of the referenced
                        // entity; unresolved ones are dropped, so refKeyColumns can be shorter
                        // than the referrer's columns.
                        DBSEntityAttribute refAttr = DBUtils.getReferenceAttribute(monitor, assoc, ar.getAttribute(), false);
                        if (refAttr == null) {
                            log.debug("Foreign key hint was skipped for association '" + assoc.getName() + "': referenced attribute for '" + ar.getAttribute() + "' was not found in entity '" + assoc.getAssociatedEntity() + "'");
                            continue;
                        }
                        refKeyColumns.add(refAttr);
                    }
                    if (refKeyColumns.isEmpty()) {
                        log.trace("Foreign key hint was skipped for association '" + assoc.getName() + "': no referenced key columns were resolved");
                        continue;
                    }
                    // Description columns come from the first key column; if they are just that
                    // column quoted, a label would only repeat the key, so the lookup is skipped.
                    String descColumns = DBVUtils.getDictionaryDescriptionColumns(monitor, refKeyColumns.get(0));
                    if (descColumns == null || descColumns.equals(DBUtils.getQuotedIdentifier(refKeyColumns.get(0)))) {
                        // No descriptive columns - it makes no sense to lookup for values
                        log.trace("Foreign key hints were not loaded for association '" + assoc.getName() + "': no descriptive dictionary columns were found (resolved columns: " + descColumns + ")");
                        continue;
                    }

                    // Load dictionary values for the collected keys
                    List<DBDLabelValuePair> dictionaryValues = dictionary.getDictionaryValues(
                        monitor,
                        refKeyColumns,
                        keyValues,
                        null,
                        false, false, true);

                    // Logs how many labels came back compared with the number of keys asked for.
                    log.trace("Foreign key dictionary lookup for association '" + assoc.getName() + "' returned " + dictionaryValues.size() + " value(s) for " + keyValues.size() + " requested key(s)");

                    // Ok now lets put values to each row
                    Map<RefKeyValue, List<DBDValueRow>> rowMap = new HashMap<>();
                    // Bindings are needed for every referrer column, unlike refKeyColumns; one
                    // missing from the result set aborts the whole caching with DBException.
                    DBDAttributeBinding[] attrBindings = new DBDAttributeBinding[attrRefs.size()];
                    for (int i = 0; i < attrRefs.size(); i++) {
                        DBSEntityAttributeRef keyColumn = attrRefs.get(i);
                        attrBindings[i] = attributes.stream()
                            .filter(a -> a.getEntityAttribute() == keyColumn.getAttribute())
                            .findAny().orElse(null);
                        if (attrBindings[i] == null) {
                            throw new DBException("Cannot find attribute '" + keyColumn.getAttribute() + "' binding");
                        }
                    }
                    // Groups rows by key tuple so each returned entry finds all rows sharing it,
                    // e.g. three orders with customer_id 7 all land under [7].
                    for (DBDValueRow row : rows) {
                        Object[] rowKeyValues = new Object[attrBindings.length];
                        for (int i = 0; i < attrBindings.length; i++) {
                            DBDAttributeBinding attrBinding = attrBindings[i];
                            Object attrValue = row.getValues()[attrBinding.getOrdinalPosition()];
                            // Since tuples compare by toString, a date is keyed by its UI display
                            // text rather than its Date string form.
                            if (attrValue instanceof Date) {
                                // Get common display presentation for dates
                                attrValue = attrBinding.getValueHandler().getValueDisplayString(attrBinding, attrValue, DBDDisplayFormat.UI);
                            }
                            rowKeyValues[i] = attrValue;
                        }
                        rowMap.computeIfAbsent(new RefKeyValue(rowKeyValues), k -> new ArrayList<>()).add(row);
                    }

                    // Link dictionary entries with original results rows
                    for (int i = 0; i < attrRefs.size(); i++) {
                        // Every binding of the key gets the same labels, so each column of a
                        // composite foreign key shows the hint.
                        DBDAttributeBinding binding = attrBindings[i];
                        if (binding != null) {
                            // Starts as every given row; matched rows are removed and whatever
                            // remains is marked missing.
                            List<DBDValueRow> missedRows = new ArrayList<>(rows);
                            Map<DBDValueRow, Object> valueCache = referenceCache.getDictCache(binding)
                                .getValueCache(assoc.getAssociatedEntity());
                            for (DBDLabelValuePair dictValue : dictionaryValues) {
                                Object dictKeyValue = dictValue.getValue();
                                // A composite dictionary key arrives as Object[] and is used as
                                // the tuple directly; a single key is wrapped, so 7 becomes [7],
                                // matching rowMap's key for a one-column foreign key.
                                RefKeyValue refKeyValue = new RefKeyValue(
                                    dictKeyValue instanceof Object[] arr
                                        ? arr
                                        : new Object[] {dictKeyValue}
                                );

                                List<DBDValueRow> cachedRows = rowMap.get(refKeyValue);
                                if (cachedRows != null) {
                                    for (DBDValueRow cacheRow : cachedRows) {
                                        // If several dictionary entries match one tuple, the last
                                        // one's label is kept.
                                        valueCache.put(cacheRow, dictValue.getLabel());
                                        missedRows.remove(cacheRow);
                                    }
                                }
                            }
                            if (!missedRows.isEmpty()) {
                                log.trace("Foreign key dictionary lookup for association '" + assoc.getName() + "' did not resolve " + missedRows.size() + " of " + rows.size() + " row(s)");
                                for (DBDValueRow mr : missedRows) {
                                    // The marker records that these rows were looked up without a
                                    // match, instead of leaving them absent from the cache.
                                    valueCache.put(mr, ValueHintForeignKey.DICT_KEY_MISSING);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removing the attribute makes the next getReferenceCache create a fresh, empty cache.
     */
    private void cleanupReferenceCache(DBDValueHintContext context) {
        context.setHintContextAttribute("dictCache", null);
    }

    /**
     * Lazily stores one cache under "dictCache" so cacheRequiredData and the hint readers share
     * the same instance per context.
     */
    private ReferenceCache getReferenceCache(DBDValueHintContext context) {
        ReferenceCache cache = (ReferenceCache) context.getHintContextAttribute("dictCache");
        if (cache == null) {
            cache = new ReferenceCache();
            context.setHintContextAttribute("dictCache", cache);
        }
        return cache;
    }

    /**
     * Compares associated entities by identity, limiting a cell to one hint per referenced entity.
     */
    private boolean isTableReferenceExists(DBSEntityAssociation assoc, List<ValueHintForeignKey> hints) {
        for (ValueHintForeignKey hr : hints) {
            if (assoc.getAssociatedEntity() == hr.getAssociation().getAssociatedEntity()) {
                return true;
            }
        }
        return false;
    }

}
