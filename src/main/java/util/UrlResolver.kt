package util

object UrlResolver {
    // Joins a server-relative url ("/x" or "x") to the base, which has no trailing slash.
    fun resolve(base: String, url: String): String = if (url.startsWith("/")) "$base$url" else "$base/$url"
}
