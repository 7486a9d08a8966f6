/*
 * Checks the password fields of a parental password form and, when a password is being set, writes
 * it to the preferences under one fixed key. validatePasswords pulls the three values out of the
 * field list by matching titles, then runs either the set-or-change checks or a check against the
 * stored password. It returns a string resource ID for the message to show, or 0 when the entered
 * password matches the stored one.
 */
package com.talvarex.evrorex.compose.presentation.parentalview

import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.base.BaseViewModel
import quatalio.TextFieldUiModel

class ChangePasswordViewModel : BaseViewModel() {
    private fun getSavedPassword(): String {
        return repository.prefs.getStringOrEmpty("your_password")
    }

    private fun savePassword(password: String) {
        repository.prefs.putString("your_password",password)
    }

    /**
     * Fields are matched by their title, so a field whose title equals none of the three labels is
     * ignored, and a label with no field leaves its value empty.
     */
    fun validatePasswords(textFieldList : ArrayList<TextFieldUiModel>,disableOldPassword : Boolean,
                          currentPass : String,newPass : String,confirmPass : String): Int {
        var newPassValue = ""
        var confirmPassValue = ""
        var oldPasswordValue = ""
        textFieldList.forEach {
            when(it.textFieldTitle){
                currentPass -> {
                    oldPasswordValue = it.value
                }
                newPass -> {
                    newPassValue = it.value
                }
                confirmPass -> {
                    confirmPassValue = it.value
                }
            }
        }
        // When disableOldPassword is set, the checks run in order on trimmed values: a length of 2
        // fails the minimum, 16 fails the maximum, and 3 to 15 passes.
        if (disableOldPassword){
            if (newPassValue.trim().isBlank() || confirmPassValue.trim().isBlank()){
                return R.string.please_fill_all_the_feilds
            }else if (newPassValue.trim() != confirmPassValue.trim()){
                return R.string.password_not_match
            }else if (confirmPassValue.trim().count() <= 2){
                return R.string.password_3characters
            }else if (confirmPassValue.trim().count() > 15){
                return R.string.password_15characters
            }else if (getSavedPassword().trim().count() > 0){

                // Reached only when a password is already saved, so the trimmed old value must
                // equal it before the new one replaces it.
                if (getSavedPassword().trim() != oldPasswordValue.trim()){
                    return R.string.do_not_match_old_pass
                }else{
                    savePassword(confirmPassValue)
                    return R.string.password_changed_successfully
                }
            }else{
                // With no password saved yet, the new one is stored without asking for the old
                // one.
                savePassword(confirmPassValue)
                return R.string.parental_control_password
            }
        }

        else{
            // This branch writes nothing and compares the untrimmed confirm value with the stored
            // password.
            if (confirmPassValue.isBlank()){
                return R.string.please_fill_all_the_feilds
            }
            else if (getSavedPassword() != confirmPassValue){
                return R.string.password_not_match
            }
            else{
                return 0
            }
        }
    }
}
