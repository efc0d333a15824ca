package moduleserver

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.nio.file.Paths

class ModuleServerTest {
    @Test
    @Suppress("UNCHECKED_CAST")
    fun servesPageSlicesAndFailsUnknownAndFailingModules() {
        val data = Files.createTempDirectory("srv").resolve("modules.json")
        Files.writeString(data, Files.readString(Paths.get("stubs/server/modules.json"))
            .replace("\"failModules\": []", "\"failModules\": [131756]"))
        val server = ModuleServer.start(0, data)
        val host = "http://127.0.0.1:" + server.address.port
        fun get(id: Int, page: Int): Pair<Int, Map<String, Any?>?> {
            val c = URL("$host/module?moduleId=$id&page=$page").openConnection() as HttpURLConnection
            if (c.responseCode != 200) return c.responseCode to null
            assertEquals("application/json; charset=utf-8", c.contentType)
            val body = ModuleServer.Json(c.inputStream.reader().readText()).read() as Map<String, Any?>
            return 200 to (body["dataMap"] as Map<String, Any?>)[id.toString()] as Map<String, Any?>
        }
        try {
            val root = get(131755, 0).second!!
            assertEquals(5, (root["childmodules"] as List<*>).size)
            assertEquals(emptyList<Any>(), root["contents"])
            val all = ((ModuleServer.Json(Files.readString(data)).read() as Map<String, Any?>)["modules"] as Map<String, Any?>)
                .let { (it["126611"] as Map<String, Any?>)["contents"] as List<Map<String, Any?>> }.map { it["mapid"] }
            for ((page, slice) in listOf(1 to all.subList(0, 10), 3 to all.subList(20, 25), 4 to emptyList())) {
                val m = get(126611, page).second!!
                val contents = (m["contents"] as List<Map<String, Any?>>).map { it["contentInfo"] as Map<String, Any?> }
                assertEquals(listOf(page.toLong(), 3L), listOf(m["pageid"], m["pages"]))
                assertEquals(slice, contents.map { it["mapid"] })
                assertTrue(contents.all { (it["dpreview"] as String).startsWith("$host/media/") })
            }
            assertEquals(404, get(999, 1).first)
            assertEquals(500, get(131756, 1).first)
        } finally {
            server.stop(0)
        }
    }
}
