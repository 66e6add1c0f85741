/*
 * Pairs the language dialog with its presenter: the presenter supplies and updates the rows and
 * reports the chosen code back through languageSelected when Done is confirmed.
 */
package at.valvanix.amliebstenimmer.feature.oven_settings.language;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.util.List;

public interface LanguageListContract {

    interface View extends BaseView<Presenter> {

        void setListData(List<LanguageAdapterItem> items);

        void updateList();

        void languageSelected(int code);

    }

    interface Presenter extends BasePresenter<View> {

        void setCurrentLanguage(int languageCode);

        void languageSelectionChanged(LanguageAdapterItem languageAdapterItem);

        void checkLanguageSelection();

    }

}
