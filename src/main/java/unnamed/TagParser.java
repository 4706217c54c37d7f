/*
 * Scans a char array laid out as records and sets flags: bit 2 when the header marks '^', bit 1
 * when any record starting with '#' is reached. An 'A' header also copies a payload out of the
 * array.
 */
package unnamed;

public final class TagParser
{

    int type;
    int flags;
    char payload[];
    char chars[];

    /**
     * parse runs in the private constructor while type is -1; type is then set to i.
     */
    public TagParser(int i, char ac[])
    {
        this(ac, ac.length);
        type = i;
    }

    private TagParser(char ac[], int i)
    {
        type = -1;
        parse(ac, i);
    }

    private void parse(char ac[], int i)
    {
        chars = ac;
        flags = 0;
        payload = null;///char []
        if(ac == null || i == 0)
            return;
        // The header check needs a leading '|', ac[3] and at least six chars.
        if(i >= 3 && ac[0] == '|' && ac[(short)ac[2]] == 'E' && i >= 6)
        {
            char c = ac[3];
            if(c == 'A')
            {
                char c1 = ac[4];
                // The payload length is the char value at ac[4], copied from index 6 onward.
                payload = new char[c1];
                System.arraycopy(ac, 6, payload, 0, c1);
            } else
            if(c == '^')
                flags |= 2;
        }
        int j = 0;
        while(j < i) 
        {
            switch(ac[j])
            {
            case '#': // '#'
                flags |= 1;
                return;

            case 'A': // 'A'
                // Each record takes 3 chars plus its length: an 'A' record with ac[j+1] = 5
                // advances by 8, and a '[' record counts its length twice.
                j += ac[j + 1];
                break;

            case '[': // '['
                j += ac[j + 1] << 1;
                break;
            }
            j += 3;
        }
    }
}
