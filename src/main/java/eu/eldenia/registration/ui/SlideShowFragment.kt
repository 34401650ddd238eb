/*
 * Shows one slide-show page through data binding. The view model is scoped to this fragment, bound
 * into the inflated layout, and told its page once the view exists. The page comes from the
 * "page-number" argument that createPageArguments builds.
 */
package eu.eldenia.registration.ui

import android.os.Bundle

class SlideShowFragment : android.support.v4.app.Fragment() {

    private lateinit var slideShowViewModel: eu.eldenia.registration.ui.model.SlideShowViewModel

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        // Kept in onCreate, so the same view model survives view rebuilds while the fragment
        // lives.
        slideShowViewModel = android.arch.lifecycle.ViewModelProviders.of(this).get(eu.eldenia.registration.ui.model.SlideShowViewModel::class.java)
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View? {

        val binding = android.databinding.DataBindingUtil.inflate<eu.eldenia.registration.databinding.FragmentSlideShowBinding>(
                                                        inflater,
                                                        eu.eldenia.registration.R.layout.fragment_slide_show,
                                                        container,
                                                        false
                                                        )

        binding?.slideShowViewModel = slideShowViewModel

        return binding?.root
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passes null when no arguments were set.
        slideShowViewModel.changeUi(arguments?.getInt("page-number"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun createPageArguments(pageNumber: Int): Bundle {

            var args = Bundle()

            args.putInt("page-number", pageNumber)

            return args
        }
    }
}
