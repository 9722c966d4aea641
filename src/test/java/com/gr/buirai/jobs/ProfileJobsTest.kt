/*
 * Checks ProfileViewModel against a BackendStub server by editing the signed-in user's profile and
 * then reading it back through a new view model. Every loaded() call asks the shared factory for a
 * new instance and waits for its first profile load, so comparing its data proves what the server
 * stored, not the edited view model's cached state. Each test signs up "olga" first, which stores
 * tokens that the view models and AppContainer.profileRepository use. The last test calls the
 * repository directly to check that refused saves come back as failed Results.
 */
package com.gr.buirai.jobs

import com.gr.buirai.di.AppContainer
import com.gr.buirai.models.request.UploadChatAttachment
import com.gr.buirai.models.ui.ContactsUi
import com.gr.buirai.models.ui.PortfolioWorkUI
import com.gr.buirai.profile.ProfileViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test
import java.net.URL

class ProfileJobsTest : StubBackedTest() {

    /** A fresh ProfileViewModel once its profile has loaded: what the backend keeps. */
    private fun loaded() = vm<ProfileViewModel>().also { v -> await("the profile") { v.profile.value != null } }

    @Test
    fun profileShowsOwnNameAndKeepsEdits() {
        signUp("olga")
        val vm = loaded()
        // The name given at sign-up is the login with its first letter upper-cased.
        assertEquals("Olga", vm.profile.value!!.name)

        vm.updateAbout("Пишу приложения")
        await("about") { vm.profile.value!!.about == "Пишу приложения" }
        vm.updateContacts("@olga", "olga@mail.ru", "+79001112233")
        await("contacts") { vm.profile.value!!.contacts.telegram == "@olga" }
        vm.updateSkills(listOf("Kotlin", "Compose"))
        await("skills") { vm.profile.value!!.skills == listOf("Kotlin", "Compose") }

        val saved = loaded().profile.value!!
        assertEquals("Пишу приложения", saved.about)
        // ContactsUi takes email, phone and telegram in that order, with no fourth contact set.
        assertEquals(ContactsUi("olga@mail.ru", "+79001112233", "@olga", null), saved.contacts)
        assertEquals(listOf("Kotlin", "Compose"), saved.skills)
    }

    @Test
    fun profilePhotoIsUploadedAndDeleted() {
        signUp("olga")
        val vm = loaded()

        vm.uploadProfilePhoto("me.png", byteArrayOf(1, 2, 3), "image/png")
        await("the photo") { vm.profile.value!!.attachments.isNotEmpty() }
        val photo = vm.profile.value!!.attachments.last()
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(photo.url).readBytes())

        vm.deleteProfilePhoto(photo.id)
        await("the photo removed") { vm.profile.value!!.attachments.isEmpty() }
        assertTrue(loaded().profile.value!!.attachments.isEmpty())
    }

    @Test
    fun nameAndCityAreSaved() {
        signUp("olga")
        val vm = loaded()

        vm.updateBasicInfo("Ольга Петрова", "Казань")
        await("the new name") { vm.profile.value!!.name == "Ольга Петрова" }
        val saved = loaded().profile.value!!
        assertEquals("Ольга Петрова" to "Казань", saved.name to saved.location)
    }

    @Test
    fun specializationsAreSaved() {
        signUp("olga")
        val vm = loaded()
        // The specialization catalog loads separately from the profile, so it gets its own wait.
        await("the catalog") { vm.specializations.value.isNotEmpty() }
        // The last two catalog entries are picked, and the stored order must match the picked
        // order.
        val picked = vm.specializations.value.takeLast(2).map { it.id }

        // What EditSkillsScreen's save calls (ProfileNavGraph).
        vm.updateSpecializations(picked)
        await("the specializations") { vm.profile.value!!.specializations.map { it.id } == picked }
        assertEquals(picked, loaded().profile.value!!.specializations.map { it.id })
    }

    @Test
    fun portfolioWorkIsAddedEditedAndDeleted() {
        signUp("olga")
        val vm = loaded()
        // The id comes from nextWorkId, but the server's id replaces it, which is why the
        // comparison below copies in the returned id and images.
        val work = PortfolioWorkUI(vm.nextWorkId(), emptyList(), "Магазин", "Разработка", "Android-разработка", "https://shop.example", "2024-05-01")

        vm.addWork(work, listOf(UploadChatAttachment("shot.png", byteArrayOf(7, 8, 9), "image/png")))
        await("the new work") { vm.profile.value!!.portfolioWorks.isNotEmpty() }
        val added = vm.profile.value!!.portfolioWorks.single()
        // Apart from the id and uploaded image URLs, the saved work must equal what was submitted.
        assertEquals(work.copy(id = added.id, images = added.images), added)
        assertArrayEquals(byteArrayOf(7, 8, 9), URL(added.images.single()).readBytes())

        // Kept images first, then the new upload.
        vm.updateWork(added.copy(description = "Магазин одежды"), listOf(UploadChatAttachment("more.png", byteArrayOf(4), "image/png")))
        await("the edit") { vm.profile.value!!.portfolioWorks.single().description == "Магазин одежды" }
        val edited = loaded().profile.value!!.portfolioWorks.single()
        assertEquals(added.id, edited.id)
        // The first image is the one kept from before, and the second is the new upload.
        assertEquals(added.images, edited.images.take(1))
        assertArrayEquals(byteArrayOf(4), URL(edited.images[1]).readBytes())

        vm.deleteWork(added.id)
        await("the removal") { vm.profile.value!!.portfolioWorks.isEmpty() }
        assertTrue(loaded().profile.value!!.portfolioWorks.isEmpty())
    }

    @Test
    fun savesTheBackendRefusesAreReportedAsFailures() = runBlocking {
        signUp("olga")
        val repo = AppContainer.profileRepository
        // The whole profile comes back in the same {"data": …} reply that getProfile reads.
        val profile = repo.getProfile().getOrThrow()
        assertEquals("Пишу приложения", repo.updateProfile(profile.copy(about = "Пишу приложения")).getOrThrow().about)
        // A work that isn't there: 404.
        assertTrue(repo.deletePortfolioWork(999_999).isFailure)
        // The session is gone: 401 to every save.
        signOut()
        assertTrue(repo.updateSkills(listOf("Kotlin")).isFailure)
        assertTrue(repo.updateAbout("Пишу приложения").isFailure)
        assertTrue(repo.updateContacts("@olga", "olga@mail.ru", "+79001112233").isFailure)
    }
}
