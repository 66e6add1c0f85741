/*
 * Builds the app's single repository implementation and forwards each call, with its arguments and
 * callback unchanged, to one of three sources. The constructor reads the webservice URL, the
 * newsletter service URL and its API key from Android string resources and hands them to the
 * remote sources. The local source needs no Context and is created with the instance. No method
 * returns data; every result arrives through the callback the caller passed.
 */
package at.valvanix.amliebstenimmer.data;

import android.content.Context;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.data.source.local.ReschLocalDataSource;
import at.valvanix.amliebstenimmer.data.source.remote.ReschRemoteDataSource;
import at.valvanix.amliebstenimmer.data.source.remote.SendInBlueRemoteDatasource;
import at.valvanix.amliebstenimmer.domain.interfaces.MagentoVersionItem;
import at.valvanix.amliebstenimmer.domain.interfaces.ProgramItem;
import at.valvanix.amliebstenimmer.domain.interfaces.UserItem;

/**
 * Delegates program requests to the local data source, authentication and Magento version
 * requests to the remote data source and newsletter registration to the SendInBlue data source.
 */

public class ReschRepositoryImpl implements ReschRepository {

    private final ReschLocalDataSource localDataSource = new ReschLocalDataSource();
    private final ReschRemoteDataSource remoteDataSource;
    private final SendInBlueRemoteDatasource sendInBlueDatasource;

    /**
     * Package-private, so code outside this package obtains instances through
     * ReschRepositoryFactory; the Context is used only to read strings here and is not stored.
     */
    ReschRepositoryImpl(final Context context) {
        remoteDataSource = new ReschRemoteDataSource(context.getString(R.string.webservice_url));
        sendInBlueDatasource = new SendInBlueRemoteDatasource(context.getString(R.string.sendinblue_url), context.getString(R.string.sendinblue_api_key));
    }

    /* ****************************************** PROGRAMS ****************************************** */

    public void loadProgramms(OnListResult<ProgramItem> callback) {
        // This still implements ReschDataSource.loadProgramms without @Override, because the
        // signature matches.
        localDataSource.loadProgramms(callback);
    }

    @Override
    public void getProgrammByIndex(int id, OnSingleResult<ProgramItem> callback) {
        // Program lookup by index is served from local data, not from the webservice.
        localDataSource.getProgrammByIndex(id, callback);
    }

    /* ****************************************** AUTHENTICATION ****************************************** */

    @Override
    public void login(String mail, String password, OnSingleResult<String> callback) {
        remoteDataSource.login(mail, password, callback);
    }

    @Override
    public void getUser(String token, OnSingleResult<UserItem> callback) {
        remoteDataSource.getUser(token, callback);
    }

    @Override
    public void registerUser(String email, Integer gender, String firstname, String lastname, String password, String dob,
                             final OnSingleResult<Integer> callback) {
        remoteDataSource.registerUser(email, gender, firstname, lastname, password, dob, callback);
    }

    @Override
    public void forgotPassword(String email, final OnResult callback) {
        remoteDataSource.forgotPassword(email, callback);
    }

    /* ****************************************** MAGENTO VERSION ****************************************** */

    @Override
    public void getMagentoVersion(OnSingleResult<MagentoVersionItem> callback) {
        remoteDataSource.getMagentoVersion(callback);
    }

    /* ****************************************** SENDINBLUE ****************************************** */

    @Override
    public void registerForNewsletter(String email, String firstname, String lastname, boolean newsletterAccepted, boolean newsletterGlutenfreeAccepted, final OnResult callback) {
        // Both newsletter flags are passed on separately, so the two lists can be accepted
        // independently.
        sendInBlueDatasource.registerForNewsletter(email, firstname, lastname, newsletterAccepted, newsletterGlutenfreeAccepted, callback);
    }
}
