package androidx.lifecycle

// The saved-state holder that m0_2 creates (androidx SavedStateHandlesVM under R8's name).
class q0_2
