/*
 * Loads the packages for a model id through the repository and reports the outcome through two
 * LiveData fields. The result is observed on the main thread. A successful body with data goes to
 * packages, a non-successful response sets the unknown-error text, and a thrown error sets the
 * connection-error text.
 */
package carsharing.anytime.presentation.booking.packages

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.OrderApi
import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import carsharing.anytime.R
import carsharing.anytime.datasource.entities.PackagesResponse
import carsharing.anytime.datasource.response.BaseResponse
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers

class PackagesViewModel(
    private val repository: OrderApi,
    private val resources: ResourceProvider
) : ViewModel() {

    val errorMessage = MutableLiveData<String>()
    val packages = MutableLiveData<PackagesResponse>()

    /**
     * Each call starts a new request, and all of them write into the same LiveData, so the last
     * response to arrive wins.
     */
    fun loadPackages(modelId: String) {
        repository.getPackages(modelId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    handlePackagesResult(this, response)
                },
                { handleError(this, it) }
            )
    }

    private fun handlePackagesResult(model: PackagesViewModel, response: Response<BaseResponse<PackagesResponse>>) {
        if (response.isSuccessful) {
            // A successful response with a null body or null data emits nothing, neither packages
            // nor an error.
            response.body()?.data?.let {
                model.packages.postValue(it)
            }
        } else {
            // A direct value assignment is allowed here because the result is delivered on the
            // main thread.
            model.errorMessage.value = resources.getString(R.string.unknown_error)
        }
    }

    private fun handleError(model: PackagesViewModel, e: Throwable) {
        model.errorMessage.value = resources.getString(R.string.connection_error)
    }
}
