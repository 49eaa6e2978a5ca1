/*
 * Address search screen backed by the Places SDK. Each edit to the text field sends an
 * autocomplete request, limited to addresses in country RU inside bounds. The results fill a
 * RecyclerView adapter. Tapping a prediction emits its place id, and fetchPlace then loads the
 * address and coordinates. onPlaceSelected publishes the place to the activity-shared
 * PlaceViewModel and writes the address back into the field. The view model can also push address
 * text and a zone warning into the screen. One session token covers the predictions and the final
 * fetch, and it is replaced after each selection.
 */
package carsharing.anytime.presentation.booking.places.childs

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.adapters.PlacesAutocompleteAdapter

import carsharing.anytime.R
import carsharing.anytime.presentation.booking.places.vm.PlaceViewModel
import carsharing.anytime.utils.EventObserver

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient

import java.util.Locale

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PlaceFragment() : Fragment() {
    /**
     * Created in setupViews. onPredictionsReceived dereferences it with !!, so predictions must
     * not arrive before the view is set up.
     */
    private var predictionsAdapter: PlacesAutocompleteAdapter? = null
    /**
     * Shared by every prediction request and the following place fetch, and replaced once a place
     * is chosen.
     */
    private var sessionToken: AutocompleteSessionToken? = null
    private var placesClient: PlacesClient? = null
    private val minQueryLength: Int = 1
    /**
     * True only while onPlaceSelected writes the chosen address, so the text watcher does not
     * query that text again.
     */
    private var isSettingPlaceText = false
    /**
     * Applied as the location restriction of every prediction request; setBounds affects only
     * requests made after it. LatLng wraps longitude 180 to -180, so the east edge stays below it.
     */
    private var bounds = LatLngBounds(LatLng(-85.0, -180.0), LatLng(85.0, 179.999999))

    /**
     * Scoped to the hosting activity through Koin, so other fragments of the same activity see the
     * same placeEvent and addressInput.
     */
    private val viewModel: PlaceViewModel by sharedViewModel()

    fun setBounds(newBounds: LatLngBounds) {
        bounds = newBounds
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Handler()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.place_fragment, container, false)

        configureSoftInput()

        // This setText is not wrapped by isSettingPlaceText, so text pushed from the view model
        // can start a prediction request like typed text does.
        viewModel.addressInput.observe(viewLifecycleOwner, ::setSearchText)
        viewModel.zoneWarningEvent.observe(viewLifecycleOwner, EventObserver<Boolean>(::setDeliveryNoticeVisible))


        // Created before onViewCreated runs, so it exists by the time any watcher or selection
        // callback uses it. Places must already be initialized for this call to work.
        placesClient = Places.createClient(activity)
        sessionToken = AutocompleteSessionToken.newInstance()

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears focus so the field does not start in editing state.
        getView()?.findViewById<EditText>(R.id.editTextAutocomplete)!!.clearFocus()
        getView()?.findViewById<ImageView>(R.id.iv_autocomplete_icon)!!.setOnClickListener(::onClearClicked)
        setupViews()
    }

    private fun setSearchText(text: String?) {
        view?.findViewById<EditText>(R.id.editTextAutocomplete)!!.setText(text);
    }

    /**
     * Also fires the text watcher with empty text, which sets the same visibilities and sends no
     * query.
     */
    private fun onClearClicked(clickedView: View) {
        view?.findViewById<ImageView>(R.id.empty)!!.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.iv_autocomplete_icon)!!.visibility =
            View.GONE
        view?.findViewById<EditText>(R.id.editTextAutocomplete)!!.setText("")
    }

    private fun showError() {
        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show()
    }

    private fun onPredictionsReceived(response: FindAutocompletePredictionsResponse) {
        predictionsAdapter!!.updatePredictions(response.autocompletePredictions)
    }

    private fun onPredictionsFailed(e: Exception) {
        showError()
    }

    /**
     * The place is published first. The text is then written under the flag so no new query
     * starts, and the token is renewed because this session ended with the fetch.
     */
    private fun onPlaceSelected(place: Place) {
        viewModel.placeEvent.value = place

        view?.findViewById<EditText>(R.id.editTextAutocomplete)!!.clearFocus()
        isSettingPlaceText = true
        view?.findViewById<EditText>(R.id.editTextAutocomplete)!!.setText(place.address.toString().uppercase(Locale.getDefault()))
        isSettingPlaceText = false
        configureSoftInput()
        sessionToken = AutocompleteSessionToken.newInstance()
    }

    private fun onPlaceReceived(response: FetchPlaceResponse) {
        val place = response.place
        // Results without coordinates are dropped with no error shown.
        if (place.latLng != null) {
            onPlaceSelected(place)
        }
    }

    private fun onPlaceFailed(e: Exception) {
        showError()
    }

    /**
     * true shows the fixed warning text, while false empties and hides it. GONE also removes its
     * space from the layout.
     */
    private fun setDeliveryNoticeVisible(isVisible: Boolean) {
        if(isVisible) {
            view?.findViewById<TextView>(R.id.txt_autocomplete_warning)!!.setText("Доставляем только в пределах Москвы")
            view?.findViewById<TextView>(R.id.txt_autocomplete_warning)!!.visibility = View.VISIBLE;
        }
        else {
            view?.findViewById<TextView>(R.id.txt_autocomplete_warning)!!.setText("")
            view?.findViewById<TextView>(R.id.txt_autocomplete_warning)!!.visibility = View.GONE

        }
    }

    /**
     * Every request carries the current bounds and token, so a change to either only affects later
     * requests.
     */
    private fun fetchPredictions(query: CharSequence) {
        val request: FindAutocompletePredictionsRequest =
            FindAutocompletePredictionsRequest.builder().setTypeFilter(TypeFilter.ADDRESS)
                .setLocationRestriction(RectangularBounds.newInstance(bounds))
                .setSessionToken(sessionToken).setCountry("RU").setQuery(query.toString()).build()

        // Task listeners run on the main thread by default, so the callbacks can touch views
        // directly.
        placesClient!!.findAutocompletePredictions(request).addOnSuccessListener(this::onPredictionsReceived)
            .addOnFailureListener(this::onPredictionsFailed)
    }

    /**
     * s is the place id emitted by the adapter. Only the address and coordinates are requested,
     * the two fields used afterward.
     */
    private fun fetchPlace(s: String) {
        val fetchPlaceRequest = FetchPlaceRequest.newInstance(
            s, listOf(
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG
            )
        )
        placesClient!!.fetchPlace(fetchPlaceRequest).addOnSuccessListener(this::onPlaceReceived)
            .addOnFailureListener(this::onPlaceFailed)
    }

    /**
     * Called at creation and again after a selection, so the keyboard stays hidden.
     */
    private fun configureSoftInput() {
        activity!!.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Each adapter selection is forwarded to fetchPlace, and the list is laid out vertically.
     */
    private fun setupViews() {
        predictionsAdapter = PlacesAutocompleteAdapter()
        predictionsAdapter!!.selections.subscribe(this::fetchPlace)
        view?.findViewById<RecyclerView>(R.id.rv_autocomplete_predictions)!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.rv_autocomplete_predictions)!!.adapter = predictionsAdapter
        view?.findViewById<EditText>(R.id.editTextAutocomplete)!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Queries starting with two spaces are not sent
                if (!isSettingPlaceText && s != null && s.length > minQueryLength && !(s.subSequence(0,2).toString() == "  ")) {
                  fetchPredictions(s)
                }
                // Icon visibility follows the field's current text even when no query was sent:
                // the clear icon shows for non-empty text and the empty icon shows otherwise.
                val isNotEmpty = view?.findViewById<EditText>(R.id.editTextAutocomplete)?.text?.length!! > 0
                if (isNotEmpty) {
                    view?.findViewById<ImageView>(R.id.iv_autocomplete_icon)!!.visibility = View.VISIBLE
                    view?.findViewById<ImageView>(R.id.empty)!!.visibility = View.GONE
                } else {
                    view?.findViewById<ImageView>(R.id.iv_autocomplete_icon)!!.visibility = View.GONE
                    view?.findViewById<ImageView>(R.id.empty)!!.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })
    }
}
