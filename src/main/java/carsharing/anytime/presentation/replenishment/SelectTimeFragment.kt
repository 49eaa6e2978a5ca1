/*
 * Lets the user pick a top-up amount in steps of 1000 with a NumberPicker and feeds each choice to
 * the shared BuyTimesViewModel through selectTime. newInstance stores an init index, and the
 * picker starts one above it, so init 0 starts at 1, i.e. 1000. The picker's divider is made
 * transparent by replacing a private field.
 */
package carsharing.anytime.presentation.replenishment

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.fragment.app.Fragment
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.utils.ValueFormatter
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class SelectTimeFragment : Fragment() {
    lateinit var viewModel: BuyTimesViewModel

    companion object {

        fun newInstance(init: Int): SelectTimeFragment {
            val fragment = SelectTimeFragment()
            val args = Bundle()
            args.putInt("init", init)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_number_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<NumberPicker>(ResourceIds.timePicker).minValue = 1
        // Values 1 to 732 map to amounts 1000 to 732000, since every value is multiplied by 1000
        // before selectTime.
        requireView().findViewById<NumberPicker>(ResourceIds.timePicker).maxValue = 732
        requireView().findViewById<NumberPicker>(ResourceIds.timePicker).setFormatter(ValueFormatter())
        setDividerColor(requireView().findViewById<NumberPicker>(ResourceIds.timePicker), Color.TRANSPARENT)

        viewModel = getSharedViewModel()

        requireView().findViewById<NumberPicker>(ResourceIds.timePicker).setOnValueChangedListener { picker, oldVal, newVal ->
            onValueChanged(this, picker, oldVal, newVal)
        }

        // This runs before selectTime below, so it publishes the previously selected value, which
        // is 0 on a fresh view model.
        viewModel.publishSelectedTime()
        // arguments must have been set by newInstance, otherwise the !! throws.
        requireView().findViewById<NumberPicker>(ResourceIds.timePicker).value = this.arguments!!.getInt("init") + 1
        // Setting value in code does not fire the change listener, so the starting amount is
        // passed to selectTime here.
        viewModel.selectTime(requireView().findViewById<NumberPicker>(ResourceIds.timePicker).value * 1000)

        viewModel.bonusPercent.observe(viewLifecycleOwner) {
            onTimeObserved(it)
        }
    }

    private fun onValueChanged(
        fragment: SelectTimeFragment,
        picker: NumberPicker,
        oldVal: Int,
        newVal: Int
    ) {
        // E.g. newVal 3 selects 3000.
        fragment.viewModel.selectTime(newVal * 1000)
    }

    private fun onTimeObserved(t: Int?) {
        if (t != null) {

        }
    }

    // Recolours the picker's private selection divider through reflection.
    private fun setDividerColor(picker: NumberPicker?, color: Int) {
        // Only the first field named mSelectionDivider is replaced; if no such field exists the
        // loop ends without changing anything, and reflection errors are only printed.
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDivider") {
                pf.isAccessible = true
                try {
                    val colorDrawable = ColorDrawable(color)
                    pf[picker] = colorDrawable
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                break
            }
        }
    }
}
