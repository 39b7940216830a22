/*
 * Exercises the foreign-key cell hint provider against dictionary, attribute and association
 * objects built with Fakes.of. orders() gives each key column its own binding, and all of them
 * point at one association to a customers dictionary. It then calls cacheRequiredData, so the
 * provider looks up every distinct key before any cell is asked. hints() then calls getCellHints
 * for every row and joins the hint texts. The context keeps its attributes in a map, so tests can
 * see what the provider caches, and the dictionary records each batch of keys it is asked for in
 * lookups.
 */
package com.renritor.model.data.hints;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.model.Fakes;
import com.renritor.model.Fakes.Binding;

import java.util.*;

import org.junit.jupiter.api.Test;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.*;
import org.jkiss.dbeaver.model.data.hints.*;
import org.jkiss.dbeaver.model.struct.*;

class ForeignKeyCellHintProviderTest {

    final ForeignKeyCellHintProvider provider = new ForeignKeyCellHintProvider();
    final Map<Object, Object> attributes = new HashMap<>();
    /**
     * The context's attribute getter and setter go through the attributes map, so the provider's
     * cache entry can be read directly and checked as gone after cleanup.
     */
    final DBDValueHintContext context = Fakes.of(DBDValueHintContext.class,
        "getHintContextAttribute", (Fakes.Fn) a -> attributes.get(a[0]), "setHintContextAttribute", (Fakes.Fn) a -> attributes.put(a[0], a[1]));
    final DBDResultSetModel model = Fakes.of(DBDResultSetModel.class, "getHintContext", context);
    final List<Object> lookups = new ArrayList<>();
    final List<Binding> bindings = new ArrayList<>();
    /**
     * Set only by orders(), and hints() iterates it, so each test must call orders() before
     * hints().
     */
    List<DBDValueRow> rows;

    /**
     * Orders rows {id, key...} whose key columns refer to a customers dictionary of rows {label, key...}.
     */
    void orders(Object[][] dictionary, boolean described, Object[][] values, String... columns) throws Exception {
        // One object serves as both entity and dictionary. With described false it reports no
        // description columns, and the provider then skips it entirely.
        Object customers = Fakes.of(new Class<?>[] {DBSEntity.class, DBSDictionary.class}, "getName", "customers",
            "getDescriptionColumns", described ? List.of(Fakes.of(DBSEntityAttribute.class, "getName", "name")) : List.of(),
            "getDictionaryValues", (Fakes.Fn) a -> {
                // Adds one entry per call, each key tuple rendered with Arrays.toString, so a test
                // can check both how many lookups ran and which distinct keys each carried.
                lookups.add(((List<Object[]>) a[2]).stream().map(Arrays::toString).toList());
                List<DBDLabelValuePair> pairs = new ArrayList<>();
                for (Object[] key : (List<Object[]>) a[2]) {
                    for (Object[] entry : dictionary) {
                        Object[] entryKey = Arrays.copyOfRange(entry, 1, entry.length);
                        // Keys are compared by their string form, so Integer 3 and String "3"
                        // match the same entry; for example, key [3] matches an entry whose key
                        // part is {3}.
                        if (Arrays.toString(key).equals(Arrays.toString(entryKey))) {
                            // The first element is the label. A single-column key comes back as
                            // its one value and a composite key as the array of its values.
                            pairs.add(new DBDLabelValuePair((String) entry[0], entryKey.length == 1 ? entryKey[0] : entryKey));
                        }
                    }
                }
                return pairs;
            });
        List<DBSEntityAttributeRef> own = new ArrayList<>();
        List<DBSEntityAttributeRef> referenced = new ArrayList<>();
        // Binding i gets ordinal i + 1 because index 0 of each row is the order id; column i
        // refers to attribute key<i> of customers.
        for (int i = 0; i < columns.length; i++) {
            DBSEntityAttribute column = Fakes.of(DBSEntityAttribute.class);
            DBSEntityAttribute key = Fakes.of(DBSEntityAttribute.class, "getName", "key" + i, "getParentObject", customers);
            own.add(() -> column);
            referenced.add(() -> key);
            Binding binding = new Binding(columns[i], i + 1, DBPDataKind.NUMERIC);
            binding.entityAttribute = column;
            bindings.add(binding);
        }
        // One association covers all key columns, so a composite key is looked up as one tuple and
        // not column by column.
        Object fk = Fakes.of(new Class<?>[] {DBSEntityAssociation.class, DBSEntityReferrer.class}, "getName", "fk",
            "getAssociatedEntity", customers, "getAttributeReferences", own,
            "getReferencedConstraint", Fakes.of(DBSEntityReferrer.class, "getAttributeReferences", referenced));
        bindings.forEach(binding -> binding.referrers = List.of((DBSEntityReferrer) fk));
        rows = Arrays.stream(values).map(row -> (DBDValueRow) () -> row).toList();
        // A mutable copy of the bindings is passed, and false selects caching rather than cleanup;
        // the dictionary is queried here, not in getCellHints.
        provider.cacheRequiredData(null, context, new ArrayList<>(bindings), rows, false);
    }

    String hints(Binding binding, int options) {
        StringJoiner text = new StringJoiner(", ");
        for (DBDValueRow row : rows) {
            // Passes the row's own value at the binding's ordinal position, so the provider sees
            // the same cell value that the row holds.
            for (DBDValueHint hint : provider.getCellHints(model, binding, row, row.getValues()[binding.getOrdinalPosition()], null, options)) {
                // An ERROR-styled hint gets a trailing "!", which is how the missing-key hint
                // appears as "Dictionary value not found!".
                text.add(hint.getHintText() + (hint.getHintStyle() == DBDValueHint.HintStyle.ERROR ? "!" : ""));
            }
        }
        return text.toString();
    }

    @Test
    void labelsKeyCells() throws Exception {
        // Rows carry customer ids 1, 2, "3" and 9: the 9 is absent from the dictionary and the "3"
        // is a string.
        orders(new Object[][] {{"Alice", 1}, {"Bob", 2}, {"Carol", 3}}, true, new Object[][] {{10, 1}, {11, 2}, {12, "3"}, {13, 9}}, "customer_id");
        assertEquals("Alice, Bob, Carol, Dictionary value not found!", hints(bindings.get(0), 0));
        // All four distinct keys go out in a single lookup call, the string "3" rendering as [3].
        assertEquals(List.of(List.of("[1]", "[2]", "[3]", "[9]")), lookups);
        assertEquals(24, provider.getAttributeHintSize(context, bindings.get(0)));
        // A null cell value gets null back rather than a hint array.
        assertNull(provider.getCellHints(model, bindings.get(0), rows.get(0), null, null, 0));
        // Bit 32: hints without labels
        assertEquals(", , , ", hints(bindings.get(0), 32));
        // Cleanup drops the cache
        provider.cacheRequiredData(null, context, new ArrayList<>(bindings), List.of(), true);
        // After cleanup the provider has no labels left: cells get no hints and the attribute hint
        // size drops to 0.
        assertNull(attributes.get("dictCache"));
        assertEquals("", hints(bindings.get(0), 0));
        assertEquals(0, provider.getAttributeHintSize(context, bindings.get(0)));
    }

    @Test
    void labelsCompositeKeysOnce() throws Exception {
        orders(new Object[][] {{"Alice", "EU", 1}, {"Bob", "US", 1}}, true,
            new Object[][] {{10, "EU", 1}, {11, "US", 1}, {12, "EU", 2}, {13, "EU", "1"}}, "region", "no");
        // Only three distinct tuples reach the single lookup, because row 13's [EU, 1] is not sent
        // again.
        assertEquals(List.of(List.of("[EU, 1]", "[US, 1]", "[EU, 2]")), lookups);
        assertEquals("Alice, Bob, Dictionary value not found!, Alice", hints(bindings.get(0), 0));
        // Every column of the composite key shows the same label for a given row.
        assertEquals(hints(bindings.get(0), 0), hints(bindings.get(1), 0));
    }

    @Test
    void skipsDictionaryWithoutDescription() throws Exception {
        orders(new Object[][] {{"Alice", 1}}, false, new Object[][] {{10, 1}}, "customer_id");
        // With no description columns, no lookup is made and no hints are given.
        assertEquals(List.of(), lookups);
        assertEquals("", hints(bindings.get(0), 0));
        // This binding has ordinal 0 (the order id) and no entity attribute or referrers, so the
        // provider has nothing to label.
        Binding plain = new Binding("id", 0, DBPDataKind.NUMERIC);
        assertNull(provider.getCellHints(model, plain, rows.get(0), 10, null, 0));
        assertEquals(0, provider.getAttributeHintSize(context, plain));
    }
}
