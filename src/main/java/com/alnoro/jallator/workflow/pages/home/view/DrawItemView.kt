/*
 * A ConstraintLayout with no added behaviour, exposing the two-argument constructor that XML
 * inflation calls.
 */
package com.alnoro.jallator.workflow.pages.home.view

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

class DrawItemView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs)
