/*
 * The highlighter ContentWebView's pages load (file:///android_asset/highlighter/highlighter.js). A section is an
 * element with data-highlightable-id; a highlight is {sectionId, text, occurrence}, occurrence being which match
 * (from 0) of the text in the section's text, as HighlightState and HighlightableTextView count it. Its hid is its
 * index in the page's list of highlights.
 */
var Highlighter = (function () {
    var highlights = [];
    var onClick = null;

    /** The section holding a node, if any. */
    function section(node) {
        while (node && !(node.nodeType === 1 && node.hasAttribute('data-highlightable-id'))) {
            node = node.parentNode;
        }
        return node;
    }

    /** The text nodes of a section that show (not those of its scripts and styles). */
    function texts(el) {
        var walker = document.createTreeWalker(el, NodeFilter.SHOW_TEXT, function (node) {
            return /^(SCRIPT|STYLE)$/.test(node.parentNode.nodeName) ? NodeFilter.FILTER_REJECT : NodeFilter.FILTER_ACCEPT;
        }, false);
        var nodes = [];
        while (walker.nextNode()) {
            nodes.push(walker.currentNode);
        }
        return nodes;
    }

    function textOf(el) {
        return texts(el).map(function (node) { return node.data; }).join('');
    }

    /** The offset in the section's text of a range boundary (container, offset). */
    function offsetIn(el, container, offset) {
        var point = document.createRange();
        point.setStart(container, offset);
        var position = 0;
        texts(el).some(function (node) {
            if (node === container) {
                position += offset;
                return true;
            }
            if (point.comparePoint(node, 0) >= 0) {
                return true;
            }
            position += node.length;
            return false;
        });
        return position;
    }

    /** Wraps the characters start..end of the section's text in spans of the highlight hid. */
    function mark(el, start, end, hid) {
        var position = 0;
        texts(el).forEach(function (node) {
            var length = node.length, from = Math.max(start - position, 0), to = Math.min(end - position, length);
            position += length;
            if (from >= to) {
                return;
            }
            if (to < length) {
                node.splitText(to);
            }
            if (from > 0) {
                node = node.splitText(from);
            }
            var span = document.createElement('span');
            span.setAttribute('data-hid', hid);
            span.style.backgroundColor = '#fdf978';
            span.onclick = function (event) {
                event.stopPropagation();
                if (onClick) {
                    onClick(String(hid));
                }
            };
            node.parentNode.insertBefore(span, node);
            span.appendChild(node);
        });
    }

    /** Marks the occurrence of the text in the section; answers the highlight, or null when it is not there. */
    function add(el, text, occurrence) {
        if (!text) {
            return null;
        }
        var full = textOf(el), index = -1;
        for (var i = 0; i <= occurrence; i++) {
            index = full.indexOf(text, index + 1);
            if (index === -1) {
                return null;
            }
        }
        var highlight = {sectionId: el.getAttribute('data-highlightable-id'), text: text, occurrence: occurrence};
        mark(el, index, index + text.length, highlights.length);
        highlights.push(highlight);
        return highlight;
    }

    function restore() {
        var sections = document.querySelectorAll('[data-highlightable-id][data-highlights]');
        for (var i = 0; i < sections.length; i++) {
            JSON.parse(sections[i].getAttribute('data-highlights')).forEach(function (highlight) {
                add(sections[i], highlight.text, highlight.occurrence);
            });
        }
    }

    return {
        /** Marks the highlights the sections hold in data-highlights; a tap on one calls options.onClick(hid). */
        init: function (options) {
            onClick = options.onClick;
            if (document.readyState === 'loading') {
                document.addEventListener('DOMContentLoaded', restore);
            } else {
                restore();
            }
        },

        /** Highlights the selection; answers the highlight, {errorCode: 100} when it spans sections, else null. */
        createHighlight: function () {
            var selection = window.getSelection();
            if (selection.rangeCount === 0) {
                return null;
            }
            var range = selection.getRangeAt(0);
            var el = section(range.startContainer);
            if (el !== section(range.endContainer)) {
                return {errorCode: 100};
            }
            if (!el) {
                return null;
            }
            var start = offsetIn(el, range.startContainer, range.startOffset);
            var text = textOf(el).substring(start, offsetIn(el, range.endContainer, range.endOffset));
            var full = textOf(el), occurrence = -1, index = -1;
            do {
                occurrence++;
                index = full.indexOf(text, index + 1);
            } while (index !== -1 && index < start);
            selection.removeAllRanges();
            return add(el, text, occurrence);
        },

        /** Removes the highlight hid; answers it, or null when there is none. */
        removeHighlight: function (hid) {
            var highlight = highlights[hid];
            if (!highlight) {
                return null;
            }
            var spans = document.querySelectorAll('span[data-hid="' + hid + '"]');
            for (var i = 0; i < spans.length; i++) {
                var parent = spans[i].parentNode;
                while (spans[i].firstChild) {
                    parent.insertBefore(spans[i].firstChild, spans[i]);
                }
                parent.removeChild(spans[i]);
                parent.normalize();
            }
            highlights[hid] = null;
            return highlight;
        }
    };
}());
