/*
 * Serves as the base for non-cancelable dialog fragments that apply DialogStyle and inflate the
 * given data-binding layout into binding. Subclasses also supply an observer for string-to-string
 * phrase maps.
 */
package mvg.dragonmoney.app.presentation.root

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding

import java.util.HashMap

import mvg.dragonmoney.app.R

abstract class BaseAlertDialog<VDB : ViewBinding> constructor(
    private val res: Int
) : DialogFragment() {

    lateinit var binding: VDB
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        // With isCancelable false, back presses and outside touches do not dismiss the dialog, so
        // it closes only from code.
        isCancelable = false
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The cast to VDB is unchecked, so res must be a data-binding layout whose generated class
        // is VDB.
        binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, res, container, false) as VDB
        return binding.root
    }

    abstract val phrasesObserver: Observer<HashMap<String, String>>

}
