/*
 * Closed set of six singleton cases, so a when over EditSection needs no else branch.
 */
package com.gr.buirai.ui.screens.profile

sealed class EditSection {

    object About : EditSection()

    object Contacts : EditSection()

    object Location : EditSection()

    object Name : EditSection()

    object Portfolio : EditSection()

    object Skills : EditSection()
}
