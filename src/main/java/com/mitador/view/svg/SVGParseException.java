/*
 * Unchecked wrapper that carries the cause of an SVG parse failure.
 */
package com.mitador.view.svg;

public class SVGParseException extends RuntimeException {

    public SVGParseException(Throwable cause) {
        super(cause);
    }

}
