/*
 * Plays the flash mental-arithmetic game through its real window in the way a player would. A
 * listener on the stage records every all-digit label text that each new scene shows. Each round
 * clears that record, starts the round, waits for the answer prompt and returns a copy of what was
 * shown. The sum of that copy is then typed back as the answer, so the tests can judge the game's
 * scoring without knowing which numbers it drew.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

/** Drives the real game window as a player does: clicks by text, Enter, typing, and reading the screen. */
@ExtendWith(ApplicationExtension.class)
class FlashAnzanAppTest {

    /** Every number the flash screen has shown since the last round began, in order. */
    private final List<Integer> flashed = new CopyOnWriteArrayList<>();
    /**
     * Kept so tests can check the window's title and whether it is still showing.
     */
    private Stage stage;

    @Start
    void start(Stage stage) {
        this.stage = stage;
        // Each new scene's labels are watched from the moment it is set, so no flashed number is missed.
        stage.sceneProperty().addListener((obs, old, scene) -> scene.getRoot().lookupAll(".label")
                .forEach(node -> ((Label) node).textProperty().addListener((o, was, text) -> {
                    // Only all-digit texts are recorded, so headings, prompts and a label being
                    // cleared between numbers are skipped.
                    if (text.matches("\\d+")) {
                        flashed.add(Integer.parseInt(text));
                    }
                })));
        // The listener is attached before the game starts, so its first scene's labels are watched
        // as well.
        new FlashAnzanApp().start(stage);
    }

    private static boolean showing(FxRobot robot, String text) {
        // The match is on exact text; tryQuery yields an empty result instead of throwing when no
        // node matches.
        return robot.lookup(node -> node instanceof Labeled && ((Labeled) node).getText().equals(text))
                .tryQuery().isPresent();
    }

    private static void waitUntilShowing(FxRobot robot, String text) throws Exception {
        // Polls the screen and fails with a timeout if the text has not appeared within 15
        // seconds.
        WaitForAsyncUtils.waitFor(15, TimeUnit.SECONDS, () -> showing(robot, text));
    }

    /** Starts a round with the given key or button, waits for the answer screen and returns the flashed numbers. */
    private List<Integer> flashRound(FxRobot robot, Runnable begin) throws Exception {
        // Clearing before the round begins keeps an earlier round's numbers out of this round's
        // sum.
        flashed.clear();
        begin.run();
        waitUntilShowing(robot, "答えは？");
        // Returns a snapshot, so labels that change later cannot alter the returned list.
        return List.copyOf(flashed);
    }

    private static int sum(List<Integer> numbers) {
        return numbers.stream().mapToInt(Integer::intValue).sum();
    }

    private static void answer(FxRobot robot, String text) {
        // Types the text into the focused answer field and submits it with Enter.
        robot.write(text).type(KeyCode.ENTER);
    }

    /** Plays a whole game of five rounds from the ready screen, answering the first {@code right} correctly. */
    private void playGame(FxRobot robot, int right) throws Exception {
        // For example, with right = 2, rounds 0 and 1 send the exact sum and rounds 2 to 4 send
        // sum + 1, giving "5問中 2問正解".
        for (int round = 0; round < 5; round++) {
            List<Integer> numbers = flashRound(robot,
                    round == 0 ? () -> robot.type(KeyCode.ENTER) : () -> robot.clickOn("次へ"));
            answer(robot, String.valueOf(sum(numbers) + (round < right ? 0 : 1)));
            waitUntilShowing(robot, "次へ");
        }
        robot.clickOn("次へ");
        waitUntilShowing(robot, "結果\n\n5問中 " + right + "問正解");
    }

    @Test
    void startScreenShowsTitleAndButtons(FxRobot robot) {
        assertEquals("フラッシュ暗算", stage.getTitle());
        assertTrue(stage.isShowing());
        for (String text : new String[] { "フラッシュ暗算", "スタート", "遊び方", "終了" }) {
            assertTrue(showing(robot, text), text);
        }
    }

    @Test
    void howToShowsTheRulesAndBackReturnsToStart(FxRobot robot) {
        robot.clickOn("遊び方");
        assertTrue(robot.lookup(node -> node instanceof Labeled
                && ((Labeled) node).getText().contains("すべて足し算して回答を入力してください。")).tryQuery().isPresent());
        robot.clickOn("戻る");
        assertTrue(showing(robot, "スタート"));
    }

    @Test
    void exitClosesTheWindow(FxRobot robot) {
        robot.clickOn("終了");
        assertFalse(stage.isShowing());
    }

    @Test
    void startOpensDifficultyMenuAndBackReturnsToStart(FxRobot robot) {
        robot.clickOn("スタート");
        for (String text : new String[] { "EASY", "NORMAL", "HARD" }) {
            assertTrue(showing(robot, text), text);
        }
        robot.clickOn("戻る");
        assertTrue(showing(robot, "スタート"));
    }

    @ParameterizedTest
    @CsvSource({ "EASY, 1, 9", "NORMAL, 10, 99", "HARD, 100, 999" })
    void cardOpensReadyScreenAndEnterFlashesFiveNumbersOfItsSize(String card, int min, int max, FxRobot robot)
            throws Exception {
        robot.clickOn("スタート").clickOn(card);
        assertTrue(showing(robot, "難易度: " + card));
        // Both labels are fetched while the ready screen is up, so they can still be read after
        // the scene changes.
        Label title = robot.lookup("準備はいいですか？").queryAs(Label.class);
        Label prompt = robot.lookup("ENTERキーで開始").queryAs(Label.class);
        List<Integer> numbers = flashRound(robot, () -> robot.type(KeyCode.ENTER));
        assertEquals(5, numbers.size(), numbers.toString());
        numbers.forEach(n -> assertTrue(n >= min && n <= max, numbers.toString()));

        // The ready screen's endless animations stop once it is left.
        double scale = title.getScaleX();
        double opacity = prompt.getOpacity();
        // If either animation were still running, scale or opacity would differ after this pause.
        robot.sleep(300);
        assertEquals(scale, title.getScaleX());
        assertEquals(opacity, prompt.getOpacity());
    }

    @Test
    void answersAreJudgedAndBadInputUsesUpNoQuestion(FxRobot robot) throws Exception {
        robot.clickOn("スタート").clickOn("NORMAL");
        int sum = sum(flashRound(robot, () -> robot.type(KeyCode.ENTER)));
        // Submits an empty field, which must only bring up the number prompt.
        robot.type(KeyCode.ENTER);
        assertTrue(showing(robot, "数字を入力してください"));
        answer(robot, "abc");
        assertTrue(showing(robot, "数字を入力してください"));
        // Removes the three rejected letters so that only the numeric answer is submitted.
        robot.eraseText(3);
        answer(robot, String.valueOf(sum + 1));
        // The deliberately wrong answer shows the correct sum in the verdict.
        assertTrue(showing(robot, "× 不正解\n正解：" + sum));

        // The rejected inputs used up no question: four more rounds still follow.
        for (int round = 2; round <= 5; round++) {
            sum = sum(flashRound(robot, () -> robot.clickOn("次へ")));
            answer(robot, String.valueOf(sum));
            assertTrue(showing(robot, "○ 正解！"));
        }
        robot.clickOn("次へ");
        // One wrong answer followed by four right ones gives four correct out of five.
        assertTrue(showing(robot, "結果\n\n5問中 4問正解"));
    }

    @Test
    void resultScreenRetriesChangesDifficultyAndGoesHome(FxRobot robot) throws Exception {
        robot.clickOn("スタート").clickOn("EASY");
        playGame(robot, 2);

        // Retry keeps the difficulty and returns to the ready screen.
        robot.clickOn("リトライ");
        assertTrue(showing(robot, "難易度: EASY"));
        playGame(robot, 1);

        // Changing the difficulty returns to the menu, from which a HARD game is then played with
        // no answers correct.
        robot.clickOn("難易度変更");
        assertTrue(showing(robot, "難易度を選んでください"));
        robot.clickOn("HARD");
        playGame(robot, 0);

        robot.clickOn("ホーム画面へ");
        assertTrue(showing(robot, "スタート"));
    }
}
