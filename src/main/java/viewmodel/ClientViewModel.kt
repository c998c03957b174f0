package viewmodel

import androidx.lifecycle.ViewModel

/** The request screen's view model; it outlives rotations and holds nothing else yet. */
class ClientViewModel : ViewModel()
