/**
 * Fixed sample data held as static arrays of string rows: a sender table and a recipient table, a
 * subject table, category rows and message rows. The message rows have three columns, date, sender
 * and subject, where the date is month/day and hour:minute with no year. Those rows are not in
 * date order, and some of their senders do not appear in the sender table. Nothing in this class
 * reads the arrays or checks them against each other.
 */
class DemoDB {

/**
 * Each row is a one-element array, so the table has a single column of sender addresses.
 */
static Object[][] fromTable = {
    {"mia@corp.example"},
    {"tom@corp.example"},
    {"rex@golfclub.example"},
    {"dan@corp.example"},
    {"ken@corp.example"},
    {"liz@coastmail.example"},
    {"ned@harbor.example"},
    {"unixAdmin@corp.example"},
    {"webmaster@corp.example"},
    {"gus@golfclub.example"}
};

/**
 * Same ten entries, in the same order, as the sender table.
 */
static Object[][] toTable = {
    {"mia@corp.example"},
    {"tom@corp.example"},
    {"rex@golfclub.example"},
    {"dan@corp.example"},
    {"ken@corp.example"},
    {"liz@coastmail.example"},
    {"ned@harbor.example"},
    {"unixAdmin@corp.example"},
    {"webmaster@corp.example"},
    {"gus@golfclub.example"}
};

/**
 * Holds exactly one row of one column.
 */
static Object[][] subjectTable = {
    {""}
};

/**
 * Nine rows, each holding a lower-case category name followed by its description text.
 */
static Object[][] categoryTable = {
    {"all",      "All messages"},
    {"inbox",    "Contained in inbox Folder"},
    {"firm",     "related to company"},
    {"corporate","BoilerBase internal business"},
    {"delaveaga","golf at deLaveaga park"},
    {"bg","Tim personal"},
    {"rex",      "Rex personal"},
    {"humor",    ""},
    {"outbox",   "contained in inbox Folder"}
};

// rows of date, sender and subject for the 'All Messages' table
static Object[][] allMessagesTable = {
    {"05/02 12:01", "dan@corp.example",          "Reports due"},
    {"05/21 15:30", "tim@corp.example",          "schedule slip"},
    {"05/21 11:31", "mia@corp.example",          "Re: schedule slip"},
    {"05/21 11:36", "tim@corp.example",          "Re: schedule slip"},
    {"07/16 10:51", "liz@golfclub.example",      "birthday for joe"},
    {"05/23 08:26", "ken@corp.example",          "Re: meeting at 11:00"},
    {"06/02 15:03", "tim@corp.example",          "ISV conference - Dallas again?"},
    {"06/02 15:07", "dan@corp.example",          "Dallas again"},
    {"06/02 15:33", "ken@corp.example",          "Basketball in parking lot"},
    {"07/11 14:30", "dan@corp.example",          "Horseback Riding at Laguna"},
    {"07/15 07:33", "unixAdmin@corp.example",    "goliath running"},
    {"07/15 07:39", "unixAdmin@corp.example",    "nellie running"},
    {"07/15 07:49", "unixAdmin@corp.example",    "wilma running"},
    {"07/16 10:51", "liz@coastmail.example",     "Happy birthday joe"},
    {"08/01 15:40", "gus@golfclub.example",      "Office visit..."},
    {"08/02 08:01", "ned@harbor.example",        "LOST CAT - brown, with fur"},
    {"08/20 15:05", "rex@golfclub.example",      "bongo attack"},
    {"09/01 15:30", "dan@corp.example",          "milk truck outside"},
    {"11/28 15:20", "dan@corp.example",          "another note about mice..."},
    {"11/30 08:37", "ken@corp.example",          "STAFF MEETING: 11:00"},
    {"11/30 10:51", "liz@golfclub.example",      "birthday for rex"},
    {"11/30 15:30", "dan@corp.example",          "home again - will FAX ASAP"},
    {"11/30 15:30", "dan@corp.example",          "sam's cat tabby"},
    {"11/30 15:30", "dan@corp.example",          "buckle down for Java release"},
    {"11/30 15:31", "dan@corp.example",          "Java JRE issues"},
    {"11/30 15:31", "dan@corp.example",          "LALA land calls"},
    {"12/01 16:19", "webmaster@corp.example",    "site stats for November"},
    {"12/08 09:54", "liz@coastmail.example",     "Happy birthday joe"},
    {"12/12 10:51", "liz@golfclub.example",      "New machine for wilma"},
    {"12/15 11:29", "dan@corp.example",          "Modem broken on nellie"},
    {"12/16 08:13", "unixAdmin@corp.example",    "carlson's called"},
    {"12/18 15:03", "tim@corp.example",          "ISV conference - Dallas again?"}
};
}
