/*
 * Describes a language row whose selection flag can be changed in place.
 */
package at.valvanix.amliebstenimmer.feature.oven_settings.language;

public interface LanguageAdapterItem {

    int languageCode();

    String languageName();

    boolean selected();

    void setSelected(boolean selected);
}
