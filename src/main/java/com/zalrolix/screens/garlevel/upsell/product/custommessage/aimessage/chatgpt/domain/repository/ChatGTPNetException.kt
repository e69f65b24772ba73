/*
 * Unchecked exception that carries only a message string.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.domain.repository

class ChatGTPNetException(message: String) : RuntimeException(message)
