package app.api

import net.oblelix.PicoPico
import net.oblelix.api.model.save.Save
import java.net.HttpURLConnection

class TitleUpdateCallback(val save: Save, val title: String, val callback: (Int) -> Unit) : Function1<Any?, Unit> {

    override fun invoke(status: Any?) {
        val code = (status as Number).toInt()
        // The title is set locally only when the server took it (200), including on the matching
        // posted save.
        if (code == HttpURLConnection.HTTP_OK) {
            save.title = this.title

            val s = PicoPico.postLoginResponse?.postedSaves?.find { it.saveId == save.saveId }
            if (s != null) {
                s.title = this.title
            }
        }

        callback.invoke(code)
    }
}
