package utils;

// The mock exam's size and length, shown in its instructions.
public class ExamConfig {
    public static int questionsCount;
    public static int minutes = 57;
}
