package feature

import androidx.lifecycle.ViewModel

/** The view model Koin provides for feature screens; it holds no state of its own. */
class FeatureViewModel : ViewModel()
