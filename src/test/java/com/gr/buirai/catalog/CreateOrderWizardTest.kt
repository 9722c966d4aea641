/*
 * Checks the order-creation wizard's per-step validation in CatalogViewModel by setting wizard
 * fields and reading the three step checks. Step one needs a chosen specialization, step two a
 * non-blank description, and step three a real level and a positive numeric price.
 */
package com.gr.buirai.catalog

import com.gr.buirai.di.ViewModelFactory
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateOrderWizardTest {

    @Test
    fun eachStepValidatesItsOwnFields() {
        // No backend is needed: the wizard's checks work on its own state.
        System.setProperty("buirai.baseUrl", "http://127.0.0.1:9")
        // The view model comes from ViewModelFactory, so the base URL property is set first.
        val vm = ViewModelFactory().create(CatalogViewModel::class.java)

        assertFalse(vm.isWizardStepOneValid())
        // One specialization ticked under any category is enough for step one; removing it empties
        // the selection again.
        vm.toggleWizardSpecialization("Разработка", 1)
        assertTrue(vm.isWizardStepOneValid())
        vm.removeWizardSpecialization("Разработка", 1)
        assertFalse(vm.isWizardStepOneValid())

        vm.setWizardTitle("Лендинг")
        // A description of spaces alone is treated as blank.
        vm.setWizardDescription("   ")
        assertFalse(vm.isWizardStepTwoValid())
        vm.setWizardDescription("Одна страница")
        assertTrue(vm.isWizardStepTwoValid())

        // A comma decimal such as "1,5" is accepted as a price once a level is chosen.
        vm.setWizardPrice("1,5")
        vm.setWizardDeadline("2 недели")
        assertFalse("the level placeholder is not a level", vm.isWizardStepThreeValid())
        vm.setWizardMinLevel("Middle")
        assertTrue(vm.isWizardStepThreeValid())
        // Zero and non-numeric prices both fail step three.
        vm.setWizardPrice("0")
        assertFalse(vm.isWizardStepThreeValid())
        vm.setWizardPrice("abc")
        assertFalse(vm.isWizardStepThreeValid())
    }
}
