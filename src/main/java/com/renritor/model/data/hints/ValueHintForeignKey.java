/*
 * Builds a string display hint for a foreign-key value from the dictionary title of the referenced
 * row and keeps the association it came from. Passing the DICT_KEY_MISSING sentinel as the title
 * switches both the text and the style to a not-found error.
 */
package com.renritor.model.data.hints;

import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDValueRow;
import org.jkiss.dbeaver.model.data.hints.DBDValueHint;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.utils.CommonUtils;

public class ValueHintForeignKey implements DBDValueHint {

    /**
     * Compared by identity, so only this exact instance marks a failed dictionary lookup.
     */
    public static final Object DICT_KEY_MISSING = new Object();

    private final Object hintText;
    private final DBDAttributeBinding attribute;
    private final DBDValueRow row;
    private final DBSEntityAssociation association;

    public ValueHintForeignKey(Object hintText, DBDAttributeBinding attribute, DBDValueRow row, DBSEntityAssociation association) {
        this.hintText = hintText;
        this.attribute = attribute;
        this.row = row;
        this.association = association;
    }

    /**
     * Leaves the title and row null, so the hint text falls back to an empty string with NORMAL
     * style.
     */
    public ValueHintForeignKey(DBDAttributeBinding attribute, DBSEntityAssociation association) {
        this.hintText = null;
        this.attribute = attribute;
        this.row = null;
        this.association = association;
    }

    public DBSEntityAssociation getAssociation() {
        return association;
    }

    @Override
    public HintType getHintType() {
        return HintType.STRING;
    }

    @Override
    public String getHintText() {
        if (hintText == DICT_KEY_MISSING) {
            return "Dictionary value not found";
        }
        // The empty string is the fallback for a null title.
        return CommonUtils.toString(hintText, "");
    }

    @Override
    public String getHintDescription() {
        // Dereferences attribute, so it must not be null.
        return "Dictionary title for '" + attribute.getName() + "' referenced row";
    }

    @Override
    public HintStyle getHintStyle() {
        if (hintText == DICT_KEY_MISSING) {
            return HintStyle.ERROR;
        }
        return HintStyle.NORMAL;
    }

}
