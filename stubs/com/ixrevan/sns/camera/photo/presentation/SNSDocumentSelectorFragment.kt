// Stand-in for the identity-verification SDK's document selector screen (its source is not in the
// tree), on the first commit's SNSDocumentSelectorViewModel: the country (the device's to start
// with; a tap opens the SDK's country picker) and below it a button for each document type the
// step allows there. The chosen type goes to the host, which opens the document photo screen for it.
package com.ixrevan.sns.camera.photo.presentation

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import base.BaseViewModelFragment
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.presentation.screen.SNSAppActivity

internal class SNSDocumentSelectorFragment : BaseViewModelFragment<SNSDocumentSelectorViewModel>() {

    override val viewModel: SNSDocumentSelectorViewModel by viewModels {
        SNSDocumentSelectorViewModelFactory(this, serviceLocator, arguments)
    }

    override fun getLayoutId(): Int = R.layout.sns_fragment_document_selector

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val countryView = view.findViewById<TextView>(R.id.sns_country)
        val documentsView = view.findViewById<ViewGroup>(R.id.sns_documents)
        countryView.setOnClickListener { viewModel.showCountryPicker() }
        viewModel.countries.observe(viewLifecycleOwner) {
            if (viewModel.documents.value?.country == null) viewModel.findSelectedCountry()?.let(viewModel::selectCountry)
        }
        viewModel.countryPickerVisible.observe(viewLifecycleOwner) { visible ->
            if (visible) SNSMobileSDK.countryPicker.pickCountry(requireContext(), viewModel.countryItems,
                object : SNSCountryPicker.CountryPickerListener {
                    override fun onCountrySelected(country: SNSCountryPicker.CountryItem) = viewModel.selectCountry(country)
                })
        }
        viewModel.documents.observe(viewLifecycleOwner) { state ->
            countryView.text = viewModel.countryItems.firstOrNull { it.code == state.country }?.name
            documentsView.removeViews(1, documentsView.childCount - 1)
            state.types.forEach { type ->
                documentsView.addView(Button(requireContext()).apply {
                    text = type
                    setOnClickListener { viewModel.selectDocument(type) }
                })
            }
        }
        viewModel.selectedDocument.observe(viewLifecycleOwner) { selected ->
            selected?.let { (activity as? SNSAppActivity)?.openCamera(it.second.type) }
        }
    }

    companion object {
        fun newInstance(applicant: Applicant, documentType: String) = SNSDocumentSelectorFragment().apply {
            arguments = bundleOf("extra_applicant" to applicant, "extra_document_type" to documentType)
        }
    }
}
