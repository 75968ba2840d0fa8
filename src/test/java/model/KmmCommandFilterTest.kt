/*
 * Plain JUnit tests check how a command's filter decides whether a log event triggers a job.
 * KmmCommandFilterRes pairs a log type with conditions. Each condition names an operator, a value
 * type, a key in the log's JSON data and a value to compare against, and isSatisfied tests every
 * condition against the parsed data. KmmCommand, decoded from JSON, matches a log's type with
 * isTypeInNXLog and builds a job through getValidJob only when both the type and all of its
 * conditions match.
 */
package model

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class KmmCommandFilterTest {
    /**
     * Every condition reads key "v", so the data that matches builds carries the tested value
     * under that key.
     */
    private fun condition(operator: KmmCommandFilterOperator, valueType: CommandFilterValueType, value: String) =
        KmmCommandFilterCondition(operator, valueType, "v", value)

    /**
     * The filter type and the log type are both "t", so only the condition decides. data is raw
     * JSON text, so strings need their quotes.
     */
    private fun matches(condition: KmmCommandFilterCondition, data: String) =
        KmmCommandFilterRes("t", listOf(condition)).isSatisfied(NxLogModel("t", """{"v":$data}"""))

    @Test
    fun operatorsCompareTheLogsValueAgainstTheCommandsOfItsType() {
        assertTrue(matches(condition(KmmCommandFilterOperator.EQUAL, CommandFilterValueType.STRING, "dragon"), "\"dragon\""))
        assertFalse(matches(condition(KmmCommandFilterOperator.NOT_EQUAL, CommandFilterValueType.STRING, "dragon"), "\"dragon\""))
        assertTrue(matches(condition(KmmCommandFilterOperator.GREATER, CommandFilterValueType.INT64, "9"), "10"))
        assertFalse(matches(condition(KmmCommandFilterOperator.GREATER, CommandFilterValueType.INT64, "10"), "10"))
        // A fractional log value such as 10.7 still passes against an INT64 command value of 10
        // rather than failing as not a number.
        assertTrue(matches(condition(KmmCommandFilterOperator.GREATER_EQUAL, CommandFilterValueType.INT64, "10"), "10.7"))
        assertTrue(matches(condition(KmmCommandFilterOperator.LESS, CommandFilterValueType.DOUBLE, "1.5"), "1.25"))
        assertFalse(matches(condition(KmmCommandFilterOperator.LESS_EQUAL, CommandFilterValueType.DOUBLE, "1.5"), "2"))
        // RANGE takes "low,high" and includes both ends, so 20 passes for "10,20" and 21 fails.
        assertTrue(matches(condition(KmmCommandFilterOperator.RANGE, CommandFilterValueType.INT64, "10,20"), "20"))
        assertFalse(matches(condition(KmmCommandFilterOperator.RANGE, CommandFilterValueType.INT64, "10,20"), "21"))
        // TIMESTAMP values compare as numbers, here one unit apart.
        assertTrue(matches(condition(KmmCommandFilterOperator.GREATER, CommandFilterValueType.TIMESTAMP, "1700000000000"), "1700000000001"))
        // a value that is not a number, or a missing key, fails the filter instead of throwing
        assertFalse(matches(condition(KmmCommandFilterOperator.EQUAL, CommandFilterValueType.INT64, "1"), "\"one\""))
        assertFalse(KmmCommandFilterRes("t", listOf(condition(KmmCommandFilterOperator.EQUAL, CommandFilterValueType.INT64, "1")))
            .isSatisfied(NxLogModel("t", "{}")))
    }

    @Test
    fun aCommandGivesAJobOnlyForItsTypeWithEveryConditionMet() {
        // The filter asks for boss equal to "dragon" and turn greater than 3, and the survey
        // action has offset and duration 0.
        val command = Json.decodeFromString(KmmCommand.serializer(), """{"commandID":"c1","authToken":"a",
            "filter":{"type":"boss_kill","conditions":[{"operator":"equal","valueType":"string","key":"boss","value":"dragon"},
                {"operator":"greater","valueType":"int64","key":"turn","value":"3"}]},
            "action":{"type":"survey","option":{"offset":0,"duration":0}}}""")

        // Spaces around the colon still match, and the log may carry other fields.
        assertTrue(command.isTypeInNXLog("""{"type" : "boss_kill","boss_kill":{}}"""))
        assertFalse(command.isTypeInNXLog("""{"type":"shop_open"}"""))
        // a type's dot is a dot, not any character
        assertFalse(KmmCommandFilterRes("stage.clear", emptyList()).isTypeInNXLog("""{"type":"stage_clear"}"""))
        assertNull(command.getValidJob(NxLogModel("shop_open", """{"boss":"dragon","turn":5}""")))
        // Turn 2 fails the greater-than-3 condition, so no job is made even though the type and
        // the boss match.
        assertNull(command.getValidJob(NxLogModel("boss_kill", """{"boss":"dragon","turn":2}""")))
        val job = command.getValidJob(NxLogModel("boss_kill", """{"boss":"dragon","turn":5}"""))!!
        assertEquals("c1", job.commandID)
        // a command that does not say runs once, except always-on recording
        assertTrue(job.isOneTimeTrigger)
        assertFalse(ActionDefaults.oneTimeTriggerFor(CommandActionType.ALWAYS_ON_RECORDING))
    }
}
