package app.tasks

import androidx.appcompat.app.AppCompatActivity

/**
 * The activity base of the app's screens, and the context type every page and sheet is given.
 */
open class HostContext : AppCompatActivity()
