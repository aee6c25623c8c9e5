package config

/** The one debug switch: when on, the app logs its steps and HTTP bodies. */
object AppConfig {
    @JvmField
    var DEBUG = false
}
