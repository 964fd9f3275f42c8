/*
 * Tests the chat component containers and the appending helpers with one online player. Each
 * container is paired with a reader for the component field it grows, so one loop checks all four
 * containers alike.
 */
package io.github.calnetro.plugin.chatcomponents

import io.github.calnetro.plugin.ServerTest
import io.github.calnetro.plugin.reply.appending
import io.github.calnetro.plugin.reply.replyAppending
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ChatComponentsTest : ServerTest() {
    private val containers = listOf<Pair<ChatComponentContainer, () -> String>>(
        TextContainer().let { it to { it.component.text } },
        LocalizedTextContainer().let { it to { it.component.translate } },
        SelectorContainer().let { it to { it.component.selector } },
        ScoreContainer("name", "objective").let { it to { it.component.value } },
    )

    @Test
    fun `each container grows its component by the three append forms, and a bad range changes nothing`() {
        for ((container, read) in containers) {
            // append("xcdx", 1, 3) takes indexes 1 and 2, "cd", so the three forms build "abcde".
            container.append("ab").append("xcdx", 1, 3).append('e')
            assertEquals("abcde", read())

            // Start 2 past end 1, and end 4 past length 3, both throw; the read below shows the
            // text was left unchanged.
            assertThrows<IndexOutOfBoundsException> { container.append("xyz", 2, 1) }
            assertThrows<IndexOutOfBoundsException> { container.append("xyz", 1, 4) }
            assertEquals("abcde", read())
        }
    }

    @Test
    fun `appending gives the text, and replyAppending sends it as one message`() {
        // The test expects +null to add the text "null", as Appendable does for a null sequence.
        assertEquals("anull!", appending { +"a"; +null; append('!') })

        player.replyAppending { +"Hello, "; +player.name }
        assertEquals(listOf("Hello, Steve"), player.messages)
    }
}
