/*
 * Implemented by the activity hosting the steps; StepFragment casts its activity to it.
 */
package com.landetix.app.cansell.Activities.AddSteps

import com.landetix.app.cansell.Helper.Model.Item

/**
 * Keeps the book that the add/edit steps fill in, null until one is set.
 */
interface ItemHolder {
    fun setItem(item: Item?)

    fun getItem(): Item?
}
