package telverex

import org.w3c.dom.Element

/**
 * One parsed XML element: its name, attributes, child elements and trimmed text.
 */
class RequestAttributes(element: Element) {
    val name: String = element.tagName
    val attributes: Map<String, String> = (0 until element.attributes.length)
        .map { element.attributes.item(it) }.associate { it.nodeName to it.nodeValue }
    /**
     * Element children only, built eagerly down the whole subtree.
     */
    val children: List<RequestAttributes> = (0 until element.childNodes.length)
        .map { element.childNodes.item(it) }.filterIsInstance<Element>().map { RequestAttributes(it) }
    /**
     * Includes the text of every descendant, not only direct text.
     */
    val text: String = element.textContent.trim()
    val value: String get() = text
}
