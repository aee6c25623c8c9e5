package app.home.callbacks

/** The footer tabs, left to right; a root page slides in from the side its value lies on. */
enum class FooterPage(val value: Int) {
    Home(0),
    All(1),
    Ranking(2),
    MyPage(3),
    Menu(4),
}
