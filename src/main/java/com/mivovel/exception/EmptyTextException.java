/*
 * Unchecked exception raised when text is blank once whitespace is trimmed; the no-argument form
 * uses a fixed message.
 */
package com.mivovel.exception;

/**
 * 文本中除了空格没有其他任何内容
 * 
 *
 */
public class EmptyTextException extends RuntimeException {
	public EmptyTextException() {
		super("文本中除了空格没有其他任何内容");
	}

	public EmptyTextException(String strMessage) {
		super(strMessage);
	}
}
