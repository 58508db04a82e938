package mvg.dragonmoney.app.shared

import android.widget.ImageView
import mvg.dragonmoney.app.R
import mvg.dragonmoney.app.data.models.http.LanguageResponseModel

/**
 * Shows the flag of this language; a language without a flag leaves the image unchanged.
 */
fun LanguageResponseModel.setLocalizationImageBySelectedLang(imageView: ImageView) {
    when (tag) {
        "en" -> imageView.setImageResource(R.drawable.ic_flag_en)
        "ru" -> imageView.setImageResource(R.drawable.ic_flag_ru)
    }
}
