/*
 * Fetches the Magento version item through the repository held by ReschApplication and reports the
 * outcome through the use case callback. The repository calls back with a result, and the lambda
 * fills one fresh ResponseValues and then calls either onSuccess or onError for that result.
 */
package at.valvanix.amliebstenimmer.domain.version

import at.valvanix.amliebstenimmer.application.ReschApplication
import at.valvanix.amliebstenimmer.domain.interfaces.MagentoVersionItem

import com.melvitra.support.domain.UseCase

class GetMagentoVersion : UseCase<GetMagentoVersion.RequestValues, GetMagentoVersion.ResponseValues>() {
    class RequestValues : UseCase.RequestValues

    override fun executeUseCase(requestValues: RequestValues) {

        val responseValues = ResponseValues()

        ReschApplication.get().repository().getMagentoVersion {
            if (it.success()) {
                responseValues.magentoVersion = it.result()
                useCaseCallback.onSuccess(responseValues)
            } else {
                // On failure magentoVersion stays null, and only the response code and error
                // message from the repository result are set.
                responseValues.errorCode = it.responseCode()
                responseValues.errorMessage = it.errorMessage()
                useCaseCallback.onError(responseValues)
            }
        }
    }


    data class ResponseValues(var magentoVersion: MagentoVersionItem? = null, var errorCode: Int? = null, var errorMessage: String? = null) : UseCase.ResponseValues

}
