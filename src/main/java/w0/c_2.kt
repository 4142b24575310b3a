package w0

// The extras a view-model factory receives (androidx CreationExtras under R8's name).
abstract class c_2
