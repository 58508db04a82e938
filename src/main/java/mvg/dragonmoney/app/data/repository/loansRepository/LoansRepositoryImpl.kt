/*
 * Concrete loans repository that adds nothing to BaseLoansRepositoryImpl and only passes the
 * LoansApi through.
 */
package mvg.dragonmoney.app.data.repository.loansRepository

import mvg.dragonmoney.app.data.api.LoansApi

class LoansRepositoryImpl(api: LoansApi) : BaseLoansRepositoryImpl(api)
