/*
 * Stand-in for com.ferfalk.simplesearchview.SimpleSearchView, a library that no registry here
 * serves: a small search bar with only the members the app calls. Hidden until showSearch();
 * typing calls onQueryTextChange, the keyboard's search action onQueryTextSubmit, and the clear
 * button empties the text and calls onQueryTextCleared.
 */
package com.ferfalk.simplesearchview

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged

class SimpleSearchView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var listener: OnQueryTextListener? = null
    private val editText = EditText(context)
    private val clearButton = ImageButton(context)

    init {
        visibility = GONE
        editText.isSingleLine = true
        editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        editText.doAfterTextChanged { listener?.onQueryTextChange(it.toString()) }
        editText.setOnEditorActionListener { _, _, _ ->
            listener?.onQueryTextSubmit(editText.text.toString()) ?: false
        }
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        clearButton.setOnClickListener {
            editText.text.clear()
            listener?.onQueryTextCleared()
        }
        addView(editText, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        addView(clearButton)
    }

    /**
     * Here showSearch only makes the bar visible and focuses its text, without the reveal
     * animation that the library's showSearch plays by default.
     */
    fun showSearch() {
        visibility = VISIBLE
        editText.requestFocus()
    }

    fun setOnQueryTextListener(listener: OnQueryTextListener) {
        this.listener = listener
    }

    interface OnQueryTextListener {
        fun onQueryTextSubmit(query: String): Boolean
        fun onQueryTextChange(newText: String): Boolean
        fun onQueryTextCleared(): Boolean
    }
}
