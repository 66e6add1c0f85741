/*
 * Shows a web page inside a WebView, taking its URL from the launching intent's extras, which
 * getBundleWithUrlToLoad builds. onCreate inflates the data-bound layout, installs a default
 * WebViewClient and WebChromeClient so links open inside the WebView, and then loads the URL.
 */
package at.valvanix.amliebstenimmer.feature.versioncheck

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import at.valvanix.amliebstenimmer.R
import at.valvanix.amliebstenimmer.databinding.ActivityInsufficientMagentoVersionBinding

class InsufficientMagentoVersionActivity : AppCompatActivity() {

    private lateinit var binding: ActivityInsufficientMagentoVersionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_insufficient_magento_version)

        // If there are no extras or the key is absent, url is null and the activity finishes at
        // once.
        val url = intent.extras?.getString(KEY_URL_TO_LOAD, null)
        if (url != null) {
            binding.webview.run {
                webViewClient = WebViewClient()
                webChromeClient = WebChromeClient()
                loadUrl(url)
            }
        } else finish()
    }

    companion object {
        private const val KEY_URL_TO_LOAD = "key_url_to_load"
        /**
         * The bundle goes into the intent extras and stores the URL under the same private key
         * that onCreate reads.
         */
        fun getBundleWithUrlToLoad(urlToLoad: String): Bundle {
            val bundle = Bundle()
            bundle.putString(KEY_URL_TO_LOAD, urlToLoad)
            return bundle
        }
    }
}
