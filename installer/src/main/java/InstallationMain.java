/*
 * Fills an installation description for a module installed from a bundled zip resource, then
 * passes it with the command-line arguments to the installer, which is created on the Swing event
 * dispatch thread.
 */
import abt.packaging.desktop.PackageDesktopConstants;

import abtinstaller.AbtInstaller;
import abtinstaller.InstallationData;

import javax.swing.SwingUtilities;

public class InstallationMain {
    public static void main(final String[] args) {
        final InstallationData data = new InstallationData();
        data.type = InstallationData.Type.RESOURCE;
        data.moduleName = "Sim Plan Client";
        data.version = "4.0.4";
        data.applicationType = PackageDesktopConstants.ApplicationType.BOTH;
        data.resourceName = "/Sim Plan Client-4.0.4.zip";
        data.mainJarFileNameWithPathPrefix = "Jars/sim-plan-client-";
        data.launchAfterInstall = true;
        data.compiledBy = "Compiled by ABT version 1.0.20 (Build: 843), AR Common version: 1.1.8 (Build: 1532)";

        // Construction is only queued here, so main returns at once and the installer is built
        // later on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new AbtInstaller(args, data);
            }
        });
    }
}
