/*
 * Shows an info dialog with two continue buttons and a close button. Continuing to the plain
 * reader, or closing, only dismisses the dialog. Continuing to EZRead first calls
 * onContinueToEzRead on the hosting activity. In onStart the dialog takes full width and wraps its
 * height, and tapping outside it does not dismiss it.
 */
package reader.articles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.binding.EzReadPlusDialogBinding
import com.talvarex.evrorex.R
import java.util.HashMap

class EzReadInfoDialog : DialogFragment() {

    private lateinit var binding: EzReadPlusDialogBinding

    companion object {
        fun newInstance(): EzReadInfoDialog {
            return EzReadInfoDialog()
        }
    }

    override fun getTheme() = R.style.RoundedCornersDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = EzReadPlusDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog
        if (dialog != null) {
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.setCanceledOnTouchOutside(false)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnContReader.setOnClickListener {

            val map: HashMap<String, String> = HashMap()
            map.put("OS", "Android")
            map.put("Engagement", "Magazine Reader Page")
            map.put("Page", "EZRead Info Popup")
            map.put("Landing Page", "EZRead Info Popup")

            dismiss()
        }

        binding.btnContEzread.setOnClickListener {

            val map: HashMap<String, String> = HashMap()
            map.put("OS", "Android")
            map.put("Engagement", "Stories Reader Page")
            map.put("Page", "EZRead Info Popup")
            map.put("Landing Page", "EZRead Info Popup")

            // The hosting activity must implement EZReaderPlusDialogListener; otherwise this cast
            // throws ClassCastException when the button is tapped.
            val listener = activity as EZReaderPlusDialogListener
            listener.onContinueToEzRead()

            // The listener is called before dismiss, while the fragment is still attached and
            // activity is not null.
            dismiss()
        }

        binding.close.setOnClickListener {

            val map: HashMap<String, String> = HashMap()
            map.put("OS", "Android")
            map.put("Engagement", "Magazine Reader Page")
            map.put("Page", "EZRead Info Popup")
            map.put("Landing Page", "EZRead Info Popup")

            dismiss()
        }
    }
}
