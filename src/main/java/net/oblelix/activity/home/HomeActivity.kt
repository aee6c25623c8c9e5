package net.oblelix.activity.home

import app.base.HostActivity

/** The home screen: game lists, rankings, profile and menu behind the footer tabs. */
class HomeActivity : HostActivity()
