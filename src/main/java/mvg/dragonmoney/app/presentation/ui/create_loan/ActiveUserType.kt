package mvg.dragonmoney.app.presentation.ui.create_loan

/**
 * The channel the get-money flow has to verify first: PHONE or EMAIL when only that one is
 * inactive, BOTH when both are active, NONE when neither is.
 */
enum class ActiveUserType {
    PHONE, EMAIL, BOTH, NONE
}
