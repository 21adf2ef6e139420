/*
 * Shows the content for a URL: newInstance stores the URL in the argument bundle under "url", and
 * onCreateView reads it back and passes it to htmlView to build the view. Creating this fragment
 * without newInstance leaves that argument missing.
 */
package com.bellefen.development.tacticsfrenzy.screens.html

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bellefen.development.tacticsfrenzy.infrastructure.crashlytics
import com.bellefen.development.tacticsfrenzy.screens.BaseFragment
import com.bellefen.development.tacticsfrenzy.utils.htmlView

class HtmlFragment : BaseFragment(){
    companion object {
        @JvmStatic
        fun newInstance(url: String) : HtmlFragment {
            val f = HtmlFragment()

            f.arguments = Bundle()
            // The !! cannot fail here, because arguments was set to a new Bundle on the line
            // above.
            f.arguments!!.putString("url", url)

            return f

        }
    }

    override val log_tag = "HtmlFragment"

    override val canNavigateBack: Boolean
        get() = true

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?): View? {
        crashlytics.log("HtmlFragment.onCreateView")
        // requireArguments throws if there is no bundle, and the !! throws if "url" is absent.
        return requireContext().htmlView(requireArguments().getString("url")!!)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
