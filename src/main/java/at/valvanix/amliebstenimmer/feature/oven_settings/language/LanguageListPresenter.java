/*
 * Keeps the language rows for the dialog and ensures that at most one is selected. The list is
 * built before a view attaches, handed over by reference in takeView and then changed in place, so
 * the view only needs to redraw.
 */
package at.valvanix.amliebstenimmer.feature.oven_settings.language;

import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenCommunicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageListPresenter implements LanguageListContract.Presenter {

    private final List<LanguageAdapterItem> languages = new ArrayList<>();

    private LanguageListContract.View view;

    @Override
    public void setCurrentLanguage(int languageCode) {
        languages.clear();

        // Always German, then English, each named in the device language; a code matching neither
        // leaves both unselected.
        languages.add(new LanguageAdapterData(
                OvenCommunicator.Language.GERMAN,
                Locale.GERMAN.getDisplayName(Locale.getDefault()),
                languageCode == OvenCommunicator.Language.GERMAN
        ));

        languages.add(new LanguageAdapterData(
                OvenCommunicator.Language.ENGLISH,
                Locale.ENGLISH.getDisplayName(Locale.getDefault()),
                languageCode == OvenCommunicator.Language.ENGLISH
        ));
    }

    @Override
    public void languageSelectionChanged(LanguageAdapterItem languageAdapterItem) {
        if (view == null) return;

        // Tapping the selected row clears it, leaving none selected; tapping another row clears
        // all and then selects it. For example, with German selected, tapping English leaves only
        // English selected.
        if (languageAdapterItem.selected()) {
            languageAdapterItem.setSelected(false);
        } else {
            for (LanguageAdapterItem language : languages) {
                language.setSelected(false);
            }
            languageAdapterItem.setSelected(true);
        }

        view.updateList();
    }

    @Override
    public void checkLanguageSelection() {
        if (view == null) return;

        // The first selected row is reported; with none selected, nothing is sent.
        for (LanguageAdapterItem language : languages) {
            if (language.selected()) {
                view.languageSelected(language.languageCode());
                return;
            }
        }
    }

    @Override
    public void takeView(LanguageListContract.View view) {
        this.view = view;
        view.setListData(languages);
    }

    @Override
    public void dropView() {
        this.view = null;
    }

}
