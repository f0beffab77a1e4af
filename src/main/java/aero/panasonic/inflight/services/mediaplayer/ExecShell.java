package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs a fixed shell command and returns what it prints.
 */
class ExecShell {

    private static final String TAG = ExecShell.class.getSimpleName();

    enum SHELL_CMD {
        /**
         * Prints the path of the su binary, and nothing when there is none.
         */
        check_su_binary(new String[] { "/system/xbin/which", "su" });

        String[] command;

        SHELL_CMD(String[] command) {
            this.command = command;
        }
    }

    /**
     * @return the lines the command printed, or null when it printed nothing or could not run
     */
    String executeCommand(SHELL_CMD shellCmd) {
        StringBuilder output = null;
        try {
            Process process = Runtime.getRuntime().exec(shellCmd.command);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                if (output == null) {
                    output = new StringBuilder();
                } else {
                    output.append('\n');
                }
                output.append(line);
            }
            in.close();
            process.destroy();
        } catch (IOException e) {
            Log.d(TAG, "Command not run: " + e.getMessage());
        }
        return output == null ? null : output.toString();
    }
}
