/*
 * Exercises RandomNumberGenerator directly, without Android: where the sum sits among the
 * generated numbers, and how counted right answers set the level and the operand range.
 */
package com.milaza.simplemath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomNumberGeneratorTest {
    private final RandomNumberGenerator generator = new RandomNumberGenerator();

    private void answerRight(int times) {
        for (int i = 0; i < times; i++) {
            // Draws a task before each counted answer, the order a round follows.
            generator.getRandomNumbers();
            generator.addCorrectCount();
        }
    }

    private void assertOperandsIn(int low, int high) {
        // Draws a new task; on failure the message shows it as "a + b".
        int[] task = generator.getRandomNumbers();
        assertTrue(task[0] + " + " + task[1], task[0] >= low && task[0] <= high && task[1] >= low && task[1] <= high);
    }

    @Test
    public void theSumStandsAtTheChoiceThatGetCorrectAnswerNames() {
        // Two hundred draws cover the answer's random position; the sum must be at index
        // getCorrectAnswer() + 1 of the array that starts with the two operands.
        for (int i = 0; i < 200; i++) {
            int[] task = generator.getRandomNumbers();
            assertEquals(task[0] + task[1], task[generator.getCorrectAnswer() + 1]);
        }
    }

    @Test
    public void exactlyTenRightAnswersRaiseTheLevelUpToSixAndRestartGoesBackToOne() {
        answerRight(9);
        assertOperandsIn(0, 9);
        assertEquals("1", generator.getCurrentLevel());
        generator.addCorrectCount();
        assertOperandsIn(10, 19);
        assertEquals("2", generator.getCurrentLevel());

        // After 70 right answers, ten per level from level 2 at 10 would give level 8, yet it
        // reads 6, with operands from 100 to 149.
        answerRight(60);
        assertEquals("6", generator.getCurrentLevel());
        assertOperandsIn(100, 149);

        generator.gameRestart();
        assertEquals(0, generator.getCorrectAnswer());
        assertOperandsIn(0, 9);
        assertEquals("1", generator.getCurrentLevel());
    }
}
