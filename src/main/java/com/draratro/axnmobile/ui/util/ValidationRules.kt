package com.draratro.axnmobile.ui.util

import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import com.draratro.axnmobile.ui.view.SonyEditText
import org.jetbrains.anko.childrenRecursiveSequence

fun validateEmail(email: String?): Boolean {
    return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

fun validatePhoneNumber(phone: String?): Boolean {
    // The anchors make this a whole-string match: "+441234" passes, but "441234" and "+44 1234"
    // fail.
    return phone != null && phone.contains("^[+]{1}[0-9]+\$".toRegex())
}

/**
 * Rules for Validation
 * The password string must meet the following requirements:
 * 1. At least six characters long, without whitespace (\S{6,})
 * 2. At least one upper case English letter ((?=.*[A-Z]))
 * 3. At least one lower case English letter ((?=.*[a-z]))
 * 4. At least one digit ((?=.*\d))
 * 5. At least one Special Character((?=.*[^A-Za-z0-9])
 */
fun validatePassword(pw: String?): Boolean {
    return pw != null && pw.contains("^(?=.*[A-Z])(?=.*[a-z])(?=.*\\d)(?=.*[^A-Za-z0-9])\\S{6,}\$".toRegex())
}

fun validateInputs(viewGroup: ViewGroup?, isEmptyValidation: Boolean): Boolean {
    var isValid = true
    // Every visible field is validated without stopping at the first failure, so each one can show
    // its own error; hidden fields are ignored.
    viewGroup?.childrenRecursiveSequence()
        ?.filter { it is SonyEditText }
        ?.forEach { view ->
            if (view.visibility == View.VISIBLE && !(view as SonyEditText).validate(
                    isEmptyValidation
                )
            ) {
                isValid = false
            }
        }
    return isValid
}

fun setRequestAction(viewGroup: ViewGroup?, handler: SonyEditText.PostEditActionHandler) {
    viewGroup?.childrenRecursiveSequence()
        ?.filter { it is SonyEditText }
        ?.forEach { view ->
            if (view.visibility == View.VISIBLE) {
                (view as SonyEditText).apply {
                    setActionHandler(
                        handler
                    )
                }
            }
        }
}

fun isValidIMEI(n: String): Boolean {
    var digit = n.length
    if (digit != 15)
        return false

    var cardNumber = n.toLongOrNull() ?: return false

    var sum = 0
    var addend: Int

    // Luhn check: every second digit from the right is doubled
    while (digit >= 1) {
        addend = ((cardNumber % 10).toInt())

        // digit is the 1-based position from the left, so with 15 digits the even positions are
        // every second digit from the right.
        if (digit % 2 == 0) addend *= 2

        sum += sumDig(addend)

        cardNumber /= 10
        digit--
    }
    return sum % 10 == 0
}

/**
 * A doubled digit is at most 18, which folds to 1 + 8 = 9; zero gives 0.
 */
fun sumDig(n: Int): Int {
    var number = n
    var sum = 0
    while (number > 0) {
        sum += number % 10
        number /= 10
    }
    return sum
}
