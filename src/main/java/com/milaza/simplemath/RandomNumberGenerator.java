/*
 * Produces addition questions: each getRandomNumbers call draws two operands and four choices
 * scaled to the current level, then puts the correct sum in a random slot whose 1-based index
 * getCorrectAnswer reports. Callers report right answers through addCorrectCount. The next
 * question checks that count and moves up one level after ten correct answers, up to level six.
 * gameRestart returns to level one.
 */
package com.milaza.simplemath;

import java.util.Random;

public class RandomNumberGenerator {

    /**
     * Ranges from 1 to 6 and selects the value ranges in generateNumbers and generateWrongResults.
     */
    private int currentLevel = 1;
    private int correctCount = 0;
    private int numL;
    private int numR;
    private int an1;
    private int an2;
    private int an3;
    private int an4;
    private int correctAnswer = 0;

    public String getCurrentLevel() {
        return String.valueOf(currentLevel);
    }

    public int[] getRandomNumbers() {

        generateRandomNumbers();

        // Operands are at indexes 0 and 1 and choices at 2 to 5, so slot n from getCorrectAnswer
        // is index n + 1.
        return new int[]{numL, numR, an1, an2, an3, an4};
    }

    private void generateRandomNumbers() {

        // The level is checked before drawing, so the tenth correct answer makes the next question
        // harder. At level 6 the count is no longer reset.
        difficultyLevel(correctCount);

        numL = generateNumbers();

        numR = generateNumbers();

        int correctResult = numL + numR;

        int wrongResult1 = generateWrongResults();

        int wrongResult2 = generateWrongResults();

        int wrongResult3 = generateWrongResults();

        //retry a few times to avoid duplicate answers
        for (int i = 0; (i < 10 && wrongResult1 == correctResult); i ++){
            wrongResult1 = generateWrongResults();
        }

        // Each wrong answer is redrawn until it differs from the sum and from the earlier wrong
        // answers. After ten redraws the last value is kept even if it still repeats one.
        for (int i = 0; (i < 10 && ((wrongResult2 == wrongResult1) || (wrongResult2 == correctResult))); i ++){
            wrongResult2 = generateWrongResults();
        }

        for (int i = 0; (i < 10 && ((wrongResult3 == wrongResult1) || (wrongResult3 == wrongResult2) || wrongResult3 == correctResult)); i ++){
            wrongResult3 = generateWrongResults();
        }

        //to set good answers in buttons
        switch ((int)(Math.random() * 4 + 1)) {
            // Math.random() is below 1, so the expression gives 1 to 4; for example, 0.6 gives
            // (int) 3.4 = 3, which puts the sum in an3.
            case 1:
                an1 = correctResult;
                an2 = wrongResult1;
                an3 = wrongResult2;
                an4 = wrongResult3;
                correctAnswer = 1;
                break;
            case 2:
                an2 = correctResult;
                an1 = wrongResult1;
                an3 = wrongResult2;
                an4 = wrongResult3;
                correctAnswer = 2;
                break;
            case 3:
                an3 = correctResult;
                an2 = wrongResult1;
                an1 = wrongResult2;
                an4 = wrongResult3;
                correctAnswer = 3;
                break;
            case 4:
                an4 = correctResult;
                an2 = wrongResult1;
                an3 = wrongResult2;
                an1 = wrongResult3;
                correctAnswer = 4;
                break;
            default:
                numL = 1;
                numR = 1;
                an1 = 1;
                an2 = 2;
                an3 = 3;
                an4 = 4;
                correctAnswer = 2;
                break;
        }
    }

    /**
     * nextInt(n) gives 0 to n - 1. At level 2, operands 10 to 19 give sums of 20 to 38, and wrong
     * answers fall between 20 and 39.
     */
    private int generateWrongResults() {

        Random rand = new Random();
        int wrongResult = 0;

        switch (currentLevel) {
            case 1:
                wrongResult = rand.nextInt(20);//0-20
                break;
            case 2:
                wrongResult = rand.nextInt(20) + 20; //20-40
                break;
            case 3:
                wrongResult = rand.nextInt(40) + 40; //40-80
                break;
            case 4:
                wrongResult = rand.nextInt(120) + 80; //80-200
                break;
            case 5:
                wrongResult = rand.nextInt(200) + 160; //160-360
                break;
            // Any level outside 1 to 5 uses the level 6 range.
            default:
            case 6:
                wrongResult = rand.nextInt(300) + 200; //200-500
                break;
        }

        return wrongResult;
    }

    private int generateNumbers() {
        Random rand = new Random();
        int number = 0;

        switch (currentLevel) {
            case 1:
                number = rand.nextInt(10); //0-10
                break;
            case 2:
                number = rand.nextInt(10) + 10; //10-20
                break;
            case 3:
                number = rand.nextInt(20) + 20; //20-40
                break;
            case 4:
                number = rand.nextInt(20) + 40; //40-60
                break;
            case 5:
                number = rand.nextInt(19) + 80; //80-99
                break;
            default:
            case 6:
                number = rand.nextInt(50) + 100; //100-150
                break;
        }

        return number;
    }

    /**
     * Only an exact count of 10 raises the level.
     */
    private void difficultyLevel(int correctCounter) {

        if (correctCounter == 10 && currentLevel < 6) {
            ++currentLevel;
            correctCount = 0;
        }
    }

    //count correct answers
    public void addCorrectCount() {
        ++correctCount;
    }

    /**
     * Also sets correctAnswer to 0, which is what getCorrectAnswer returns until the next question
     * is generated.
     */
    public void gameRestart() {
        currentLevel = 1;
        correctCount = 0;
        correctAnswer = 0;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }
}
