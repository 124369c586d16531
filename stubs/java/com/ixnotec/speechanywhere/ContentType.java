// Stand-in for the speech SDK's ContentType: the forms Session.showForm can open.
package com.ixnotec.speechanywhere;

public enum ContentType {
    Default, EndUserHelp, AddWord, AutoTexts, VoiceCommands
}
