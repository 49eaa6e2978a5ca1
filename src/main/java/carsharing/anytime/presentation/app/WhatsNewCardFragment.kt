/*
 * Shows one slide's title, description and image inside the WhatsNew pager. newInstance stores the
 * slide in the fragment arguments under the same WHATS_NEW key the activity uses. onViewCreated
 * reads it back after the layout is inflated. Because the data sits in arguments, a fragment
 * recreated by the state pager adapter can rebuild its view.
 */
package carsharing.anytime.presentation.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.WhatsNew
import carsharing.anytime.ext.loadImage

class WhatsNewCardFragment : Fragment() {

    companion object {
        /**
         * Instances must come from here; a fragment created without these arguments fails the cast
         * in onViewCreated.
         */
        fun newInstance(whatsNew: WhatsNew.WhatsNewSlide): WhatsNewCardFragment {
            val result = WhatsNewCardFragment()

            val args = Bundle()
            args.putSerializable(WhatsNewActivity.WHATS_NEW, whatsNew)
            result.arguments = args
            return result
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_whats_new_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument yields null, and casting null to the non-null slide type throws.
        val whatsNewSlide = arguments?.getSerializable(WhatsNewActivity.WHATS_NEW)
                as WhatsNew.WhatsNewSlide

        view.findViewById<TextView>(ResourceIds.cardTitle)
            .text = whatsNewSlide.title
        view.findViewById<TextView>(ResourceIds.cardDescription)
            .text = whatsNewSlide.description

        // Slides without an image show the placeholder drawable; otherwise the URL is loaded with
        // the same placeholder passed along.
        if (whatsNewSlide.image == null) {
            view.findViewById<ImageView>(ResourceIds.cardImage)
                .setImageResource(R.drawable.stories_placeholder)
        } else {
            view.findViewById<ImageView>(ResourceIds.cardImage).loadImage(
                whatsNewSlide.image.url,
                R.drawable.stories_placeholder
            )
        }
    }
}
