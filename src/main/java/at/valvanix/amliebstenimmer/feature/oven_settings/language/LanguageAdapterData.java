/*
 * Holds one row of the language list: a fixed oven language code and display name, plus a
 * selection flag that stays mutable so the presenter can toggle it in place and the adapter picks
 * up the change on rebind.
 */
package at.valvanix.amliebstenimmer.feature.oven_settings.language;

public class LanguageAdapterData implements LanguageAdapterItem {

    private final int languageCode;
    private final String languageName;
    private boolean selected;

    public LanguageAdapterData(int languageCode, String languageName, boolean selected) {
        this.languageCode = languageCode;
        this.languageName = languageName;
        this.selected = selected;
    }

    @Override
    public int languageCode() {
        return languageCode;
    }

    @Override
    public String languageName() {
        return languageName;
    }

    @Override
    public boolean selected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
