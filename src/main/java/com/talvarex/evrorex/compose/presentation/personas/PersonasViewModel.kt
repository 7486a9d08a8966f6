/*
 * Drives the personas screen through one StateFlow of PersonasState, replacing it with a copied
 * value at each step. Creation starts the persona list fetch. In a second coroutine, it reads the
 * first-time flag and then asks the server for the user's current persona. saveSelectedPersona
 * keeps a choice locally, while savePersonas stores the chosen id and sends it to the server.
 */
package com.talvarex.evrorex.compose.presentation.personas

import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.api.KotlinApiFactory
import com.talvarex.evrorex.compose.base.BaseViewModel
import com.talvarex.evrorex.models.AddInterest
import com.talvarex.evrorex.models.GetInterestResponse
import com.talvarex.evrorex.models.PersonaModelNew
import com.talvarex.evrorex.models.UserId
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PersonasViewModel : BaseViewModel() {

    /**
     * Seeds the state with the locally stored personas string, so it is available before any
     * network result arrives.
     */
    private val _state = MutableStateFlow(PersonasState(
        selectedPersonas = repository.prefs.getStringPref("Personas")
    ))
    val state: StateFlow<PersonasState> = _state

    init {
        loadPersonas()
        // Each update copies the latest value, so fields written by the other coroutine are kept.
        viewModelScope.launch {
            // Defaults to true when the flag was never stored.
            val isFirstTime = repository.prefs.getBoolean("APP_PERSONA_FIRST_TIME", true)
            _state.value = _state.value.copy(isFirstTime = isFirstTime)

            // Suspends until the server lookup finishes; a null result leaves selectedPersonaId
            // null.
            val selectedPersona = fetchSelectedPersona()
            _state.value = _state.value.copy(
                selectedPersonaId = selectedPersona
            )
        }
    }

    fun saveSelectedPersona(personas: String) {
        viewModelScope.launch {
            repository.prefs.putStringValue("Personas", personas)
            // Marks the first-time prompt as done in the state only.
            _state.value = _state.value.copy(selectedPersonas = personas, isFirstTime = false)
        }
    }

    fun loadPersonas() {
        viewModelScope.launch {
            try {
                _state.value = _state.value.copy(isLoading = true)
                val response: PersonaModelNew = KotlinApiFactory().maglistsService().personDetails()
                // Status "1" marks success; any other status puts the server message into the
                // error field.
                if(response.status == "1") {
                    _state.value = _state.value.copy(
                        personaGroups = response.data,
                        isLoading = false
                    )
                } else {
                    _state.value = _state.value.copy(isLoading = false, error = response.message)
                }
            } catch (e: Exception) {
                // Network or parsing failures end loading and fall back to a fixed message when
                // the exception carries none.
                _state.value = _state.value.copy(isLoading = false, error = e.localizedMessage ?: "Unknown error")
            }
        }
    }

    /**
     * Runs the blocking execute() on the IO dispatcher. Returns the first entry's selected value,
     * or null when the body is missing, the list is empty or the call throws.
     */
    suspend fun fetchSelectedPersona(): String? = withContext(Dispatchers.IO) {
        val strMagstoken = repository.prefs.userToken
        val session = repository.sessionStore
        val uuId = session.userDetails.uuID

        val objUserId = UserId().apply {
            this.uid = uuId
            this.os = "android"
        }

        val getInterestCall = ApiServiceFactory.evrorexUserMetaService()
            .getMyInterest(strMagstoken, objUserId)

        try {
            val callResponse = getInterestCall.execute()
            val response = callResponse.body() as GetInterestResponse?

            if (response != null && response.msg.isNotEmpty()) {
                val personaId = response.msg.firstOrNull()?.selected

                // Save to SharedPreferences
                val prefs = repository.prefs.getSharedPreferences("EvrorexPrefs")!!
                // The same id is stored under both keys, so readers of either key see the server's
                // choice.
                prefs.edit().putString("selected", personaId).apply()
                prefs.edit().putString("selected_title", personaId).apply()
                return@withContext personaId
            }
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    /**
     * Does nothing without an active network transport, so neither the local key nor the server is
     * updated when offline.
     */
    fun savePersonas(context:Context,catId: String) {
        if (AppUtils.hasActiveTransport(context)) {
            val userPrefs = UserPrefs.getInstance(context)
            // Seconds since the epoch as text, e.g. 1700000000123 ms becomes "1700000000".
            val lud = (System.currentTimeMillis() / 1000).toString()
            val evrorexAuth = userPrefs.userToken
            val uuId = repository.sessionStore.userDetails.uuID

            viewModelScope.launch(Dispatchers.IO) {
                try {
                    // Save in SharedPreferences
                    val prefs = repository.prefs.getSharedPreferences("EvrorexPrefs")!!
                    // Written before the request, so the local choice stays even if the server
                    // call fails.
                    prefs.edit().putString("selected", catId).apply()

                    val objUserId = UserId().apply {
                        this.uid = uuId
                        this.lud = lud
                        this.os = "android"
                        this.selected = catId
                    }

                    val addInterestCall = ApiServiceFactory.evrorexUserMetaService()
                        .addMyInterest(evrorexAuth, objUserId)

                    val callResponse = addInterestCall.execute()
                    val addInterest =  callResponse.body() as AddInterest?

                    if (addInterest?.status.equals("Success", ignoreCase = true)) {
                        Log.d("addInterest", "Success")
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
